/*
 * Maps the feature names signed into a licence text onto constants, and each constant declares
 * whether its value is read as text or as a flag. SonProductFeature uses getValueType to convert
 * the raw text when it builds a feature. VALID_FROM holds a version, the two device features hold
 * word lists, and the SP_ features are on/off switches.
 */
package com.prividex.license;

/**
 * The features a license can carry, each with the type its value is read as.
 */
public enum SonFeature implements ISonFeature {
	/** Lowest release version the license covers, e.g. "1.2". */
	VALID_FROM("valid_from", String.class),
	/** Devices the license allows or blocks, e.g. "all sq1" or "none sc5". */
	DEVICE_RESTRICTION("device_restriction", String.class),
	/** Devices whose firmware may be updated, in the same form as DEVICE_RESTRICTION. */
	FIRMWARE_UPDATE("firmware_update", String.class),
	SP_TARIFF_HIDE_CONTROL("sp_tariff_hide_control", Boolean.class),
	SP_FREEZE_T0_CONTROL("sp_freeze_t0_control", Boolean.class),
	SP_VERIFICATION_TOOLS("sp_verification_tools", Boolean.class),
	SP_VIRTUAL_UNSEAL("sp_virtual_unseal", Boolean.class);

	/**
	 * The exact name in the licence text; keys must stay unique, because fromString returns the
	 * first match.
	 */
	private final String key;
	private final Class<?> valueType;

	SonFeature(String key, Class<?> valueType) {
		this.key = key;
		this.valueType = valueType;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * @return String or Boolean.
	 */
	public Class<?> getValueType() {
		return valueType;
	}

	/**
	 * Resolves a signed feature name, ignoring case.
	 *
	 * @return the feature, or null for a null or unknown name.
	 */
	public static SonFeature fromString(String key) {
		if (key == null) {
			return null;
		}
		for (SonFeature f : values()) {
			// Only the key is compared, trimmed and ignoring case; each key here is its constant
			// name in lower case, so " Valid_From " also resolves to VALID_FROM.
			if (f.key.equalsIgnoreCase(key.trim())) {
				return f;
			}
		}
		return null;
	}
}
