package com.prividex.mbuscodec.decoding.body.encryption;

/**
 * The 4 possible generated symmetric keys.
 */
public enum DerivationConstant {
	/** Encryption key. */
	K_ENC((byte) 0x00),
	/** MAC key. */
	K_MAC((byte) 0x01),
	/** Encryption key on a long connection. */
	L_ENC((byte) 0x10),
	/** MAC key on a long connection. */
	L_MAC((byte) 0x11);

	/**
	 * Becomes the first byte of the derivation input block.
	 */
	private byte value;

	DerivationConstant(final byte value) {
		this.value = value;
	}

	byte get() {
		return value;
	}
}
