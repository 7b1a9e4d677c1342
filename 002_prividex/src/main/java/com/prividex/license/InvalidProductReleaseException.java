/*
 * Signals a product release built without a product or a version, always with the same fixed
 * message.
 */
package com.prividex.license;

/**
 * Thrown when a product release is created without a product or a version. Unchecked, so the
 * shorter SonProductRelease constructors pass it on.
 */
public class InvalidProductReleaseException extends RuntimeException {

	/**
	 * Needed because exceptions are Serializable; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidProductReleaseException() {
		super("A product release needs a product and a version");
	}
}
