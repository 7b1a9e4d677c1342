/*
 * Carried in SonActivationResult. ACTIVATION_IN_PROGRESS and ACTIVATION_COMPLETE tell a usable but
 * unsaved key from a saved licence, and the values after them say why activation did not finish.
 */
package com.prividex.license;

/**
 * Steps and outcomes of activating a license key, see LicenseUtil.activateKey and saveLicense.
 */
public enum SonActivationStatus {
	ACTIVATION_INITIATED,
	/** The key is usable but not yet saved. */
	ACTIVATION_IN_PROGRESS,
	/** The license is saved. */
	ACTIVATION_COMPLETE,
	ACTIVATION_FAILED,
	INVALID_KEY,
	VALIDATE_FAILED,
	SERVER_CONN_FAILED,
	SAVE_FAILED
}
