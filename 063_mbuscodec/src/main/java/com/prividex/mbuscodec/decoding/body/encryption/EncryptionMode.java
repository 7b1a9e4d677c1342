package com.prividex.mbuscodec.decoding.body.encryption;

/**
 * The different possible decryption modes.
 */
public enum EncryptionMode {
	/** Security mode 0. */
	MODE_0,
	/** Security mode 5. */
	MODE_5,
	/** Security mode 7, with key derivation. */
	MODE_7,
	/** Security mode 13. */
	MODE_13,
	/** Any other security mode value. */
	MODE_INVALID;

	public static EncryptionMode fromConfigurationField(int cfgField) {
		// the mode is held in bits 8 to 12 of the configuration field
		switch ((cfgField >> 8) & 0x1F) {
		case 0:
			return MODE_0;
		case 5:
			return MODE_5;
		case 7:
			return MODE_7;
		case 13:
			return MODE_13;
		default:
			return MODE_INVALID;
		}
	}
}
