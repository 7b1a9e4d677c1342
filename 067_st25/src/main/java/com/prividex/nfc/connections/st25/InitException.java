package com.prividex.nfc.connections.st25;

/**
 * This Class is for NFC Init.
 *
 */
public class InitException extends RuntimeException {

	/**
	 * Initializes this exception with a new stack trace containing a reference
	 * to this object.
	 */
	public InitException() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param message
	 *            message
	 */
	public InitException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 *
	 * @param throwable
	 *            throwable
	 */
	public InitException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructor
	 *
	 * @param message
	 *            message
	 * @param throwable
	 *            throwable
	 */
	public InitException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
