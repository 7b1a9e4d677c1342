package com.prividex.mbuscodec.decoding.body.encryption;

/**
 * The decryption state of cryptographic keys being found.
 */
public enum KeyStatus {
	/** The key allows the decryption. */
	VALID,
	/** The key does not allow the decryption. */
	INVALID,
	/** Default state if nothing known. */
	UNKNOWN,
	/**
	 * No comment describes this value, and nothing shown uses it.
	 */
	PROGRAMMED
}
