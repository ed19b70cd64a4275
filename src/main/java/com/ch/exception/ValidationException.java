package com.ch.exception;

/**
 * Raised when a report fails validation
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
