package com.ch.exception;

/**
 * Raised when a configuration property is not set
 */
public class PropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public PropertyNotFoundException(String message) {
		super(message);
	}
}
