/*
 * License4jAdapter maps the library's validation results onto these values, INVALID for any result
 * without a value of its own and NOT_FOUND when there is no licence.
 */
package com.prividex.license;

/**
 * The state of a license as the program sees it. Only VALID grants what the license lists.
 */
public enum SonLicenseStatus {
	/** The license verified for this product, edition, version and machine. */
	VALID,
	/** The license failed verification. */
	INVALID,
	/** No license is present. */
	NOT_FOUND,
	EXPIRED,
	/** The system time was found set back. */
	TIME_MANIPULATION,
	HWID_MISMATCH,
	EDITION_MISMATCH,
	PRODUCT_MISMATCH,
	VERSION_MISMATCH
}
