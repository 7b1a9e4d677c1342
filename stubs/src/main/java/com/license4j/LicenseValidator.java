/*
 * STAND-IN for the license4j licence library, which is outside code and not served here. It
 * verifies no licence: every validation answers invalid, no key, setting or date passes it, and
 * activation and use tracking reach no server. Written from the calls the program makes.
 */
package com.license4j;

import java.util.Date;
import java.util.Map;

/**
 * Validates, activates and tracks licenses. This stand-in has no verifier and no server: a
 * license text or key is refused as LICENSE_INVALID, an online key as
 * FLOATING_LICENSE_SERVER_NOT_AVAILABLE, whatever product, version, hardware id or date is given.
 */
public final class LicenseValidator {

	/** Returned by the use-tracking calls when the server cannot be reached. */
	private static final int SERVER_NOT_REACHED = -1;

	private LicenseValidator() {
	}

	/**
	 * Validates a license text or key offline.
	 */
	public static License validate(String licenseString, String publicKey, String internalString,
			String productVersion, Date currentDate, int timeout) {
		return refuse(licenseString, publicKey, ValidationStatus.LICENSE_INVALID);
	}

	/**
	 * Validates a license text offline against the product, edition, version and a given hardware
	 * id.
	 */
	public static License validateWithCustomHardwareID(String licenseString, String publicKey, String productId,
			String productEdition, String productVersion, String hardwareId, Date currentDate, Date releaseDate) {
		return refuse(licenseString, publicKey, ValidationStatus.LICENSE_INVALID);
	}

	/**
	 * Validates an online (floating) license key with the license server; the handler is told of
	 * each later check.
	 */
	public static License validateOnlineLicenseKey(String licenseKey, String publicKey, String productId,
			String productEdition, String productVersion, String serverUrl, FloatingLicenseCheckTimerHandler handler) {
		// Only the license is handed to the handler; this stub never schedules its run, whereas
		// license4j calls it on each periodic check of a floating license.
		License license = refuse(licenseKey, publicKey, ValidationStatus.FLOATING_LICENSE_SERVER_NOT_AVAILABLE);
		if (handler != null) {
			handler.setLicense(license);
		}
		return license;
	}

	public static License autoActivateWithCustomHardwareID(License license, String serverUrl, String hardwareId) {
		return notActivated(license);
	}

	public static License autoActivateWithCustomHardwareID(License license, String serverUrl, String hardwareId,
			boolean sendMachineInfo, String customerName, String customerSurname, String customerEmail,
			String companyName, String companyAddress, String companyCity, String companyZip,
			String companyCountry, String phone, String comment) {
		return notActivated(license);
	}

	/**
	 * Releases the activation of a license on the server; without a server nothing changes.
	 */
	public static License autoDeactivate(License license, String serverUrl) {
		return license;
	}

	/**
	 * Stores the values of the map as use-tracking information on the server.
	 *
	 * @return 1 when stored; -1 when the server cannot be reached, as here.
	 */
	public static int updateLicenseUseTrackingInfo(String publicKey, License license, Map<String, String> info,
			String serverUrl, int timeout) {
		return SERVER_NOT_REACHED;
	}

	/**
	 * Fills the values of the map's keys from the use-tracking information on the server.
	 *
	 * @return 1 when read; -1 when the server cannot be reached, as here.
	 */
	public static int queryLicenseUseTrackingInfo(String publicKey, License license, Map<String, String> info,
			String serverUrl, int timeout) {
		return SERVER_NOT_REACHED;
	}

	private static License refuse(String licenseString, String publicKey, ValidationStatus status) {
		return new License(licenseString, publicKey, status, null);
	}

	private static License notActivated(License license) {
		return new License(license.getLicenseString(), license.getPublicKey(), license.getValidationStatus(),
				ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR);
	}
}
