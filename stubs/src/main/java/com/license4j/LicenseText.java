/*
 * STAND-IN for the license4j licence library, which is outside code and not served here. It
 * verifies no licence: every validation answers invalid, no key, setting or date passes it, and
 * activation and use tracking reach no server. Written from the calls the program makes.
 */
package com.license4j;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The signed content of a verified license. This stand-in verifies no license, so it never hands
 * one out; the class holds the values a verified license would carry.
 */
public class LicenseText {

	private final String productName;
	private final String productId;
	private final String productEdition;
	private final String productVersion;
	private final Date expireDate;
	private final String hardwareId;
	private final long licenseId;
	private final Map<String, String> customSignedFeatures;

	LicenseText(String productName, String productId, String productEdition, String productVersion,
			Date expireDate, String hardwareId, long licenseId, Map<String, String> customSignedFeatures) {
		this.productName = productName;
		this.productId = productId;
		this.productEdition = productEdition;
		this.productVersion = productVersion;
		this.expireDate = expireDate;
		this.hardwareId = hardwareId;
		this.licenseId = licenseId;
		this.customSignedFeatures = new HashMap<>(customSignedFeatures);
	}

	public String getLicenseProductName() {
		return productName;
	}

	public String getLicenseValidProductID() {
		return productId;
	}

	public String getLicenseValidProductEdition() {
		return productEdition;
	}

	public String getLicenseValidProductVersion() {
		return productVersion;
	}

	/**
	 * @return the expiry date, or null for a license that does not expire.
	 */
	public Date getLicenseExpireDate() {
		return expireDate;
	}

	/**
	 * @return whole days from now to the expiry date, negative once expired; -1 without an expiry
	 *         date.
	 */
	public int getLicenseExpireDaysRemaining(Date now) {
		if (expireDate == null) {
			return -1;
		}
		return (int) TimeUnit.MILLISECONDS.toDays(expireDate.getTime() - now.getTime());
	}

	public String getLicenseHardwareID() {
		return hardwareId;
	}

	public long getLicenseID() {
		return licenseId;
	}

	public Map<String, String> getCustomSignedFeatures() {
		return Collections.unmodifiableMap(customSignedFeatures);
	}

	public String getCustomSignedFeature(String name) {
		return customSignedFeatures.get(name);
	}
}
