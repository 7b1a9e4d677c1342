/*
 * Editions are matched by the text a licence carries, so an edition can be named by its display
 * name or by its constant name.
 */
package com.prividex.license;

/**
 * The product editions. ANY matches whatever edition a license carries.
 */
public enum SonEdition implements ISonEdition {
	ANY("Any"),
	STANDARD("Standard"),
	PROFESSIONAL("Professional"),
	PRIVIDEX("Prividex");

	private final String name;

	SonEdition(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Resolves the edition text of a license, by edition name or constant name, ignoring case.
	 *
	 * @return the edition, or null for a null or unknown text.
	 */
	public static SonEdition fromString(String edition) {
		if (edition == null) {
			return null;
		}
		for (SonEdition e : values()) {
			// The input is trimmed and compared ignoring case, so " professional " and
			// "PROFESSIONAL" both give PROFESSIONAL; each display name here differs from its
			// constant name only in case.
			if (e.name.equalsIgnoreCase(edition.trim()) || e.name().equalsIgnoreCase(edition.trim())) {
				return e;
			}
		}
		return null;
	}
}
