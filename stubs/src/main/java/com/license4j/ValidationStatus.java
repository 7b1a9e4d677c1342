/*
 * STAND-IN for the license4j licence library, which is outside code and not served here. It
 * verifies no licence: every validation answers invalid, no key, setting or date passes it, and
 * activation and use tracking reach no server. Written from the calls the program makes.
 */
package com.license4j;

/**
 * Outcome of validating a license. This stand-in never answers LICENSE_VALID.
 */
public enum ValidationStatus {
	LICENSE_VALID,
	LICENSE_INVALID,
	LICENSE_EXPIRED,
	LICENSE_MAINTENANCE_EXPIRED,
	INCORRECT_SYSTEM_TIME,
	MISMATCH_HARDWARE_ID,
	MISMATCH_PRODUCT_ID,
	MISMATCH_PRODUCT_EDITION,
	MISMATCH_PRODUCT_VERSION,
	FLOATING_LICENSE_NOT_FOUND,
	FLOATING_LICENSE_SERVER_NOT_AVAILABLE,
	FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE,
	FLOATING_LICENSE_CLIENT_REJECTED,
	FLOATING_LICENSE_OVERUSED,
	FLOATING_LICENSE_ALLOWED_USE_COUNT_REACHED,
	FLOATING_LICENSE_ALLOWED_USE_TIME_REACHED,
	VALIDATION_REJECTED_FEATURE_DISABLED,
	VALIDATION_REJECTED_IP_BLOCK_RESTRICTION
}
