package com.ch.reports;

/**
 * Checked exception raised by the framework when a run step fails
 */
public class FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(Throwable cause) {
		super(cause);
	}

	public FrameworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
