/*
 * An enum with a single constant, holding the fixed description of each licensed product, which
 * the licence check reads through ISonProduct. Its public key and internal string are null, so
 * getPublicKey and getInternalString return null. fromString resolves a product id found in a
 * licence or release text, accepting either the id or the constant name.
 */
package com.prividex.license;

import com.prividex.license.impl.LicenseUtil;

/**
 * The licensed products.
 */
public enum SonProduct implements ISonProduct {
	/**
	 * Superprog for Windows. No public key ships with this build, so none of its license texts
	 * verifies.
	 */
	SUPERPROG_WIN("Superprog", "SPW", null, null, LicenseUtil.SP_LICENSE_FILE_NAME);

	private final String productName;
	private final String productId;
	private final String publicKey;
	private final String internalString;
	/**
	 * Taken from LicenseUtil.SP_LICENSE_FILE_NAME; outside a jar or bundle the check looks for
	 * this file in the user's home.
	 */
	private final String licenseFileName;

	SonProduct(String productName, String productId, String publicKey, String internalString,
			String licenseFileName) {
		this.productName = productName;
		this.productId = productId;
		this.publicKey = publicKey;
		this.internalString = internalString;
		this.licenseFileName = licenseFileName;
	}

	@Override
	public String getProductName() {
		return productName;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public String getPublicKey() {
		return publicKey;
	}

	@Override
	public String getInternalString() {
		return internalString;
	}

	@Override
	public String getLicenseFileName() {
		return licenseFileName;
	}

	/**
	 * Resolves a product id as licenses and releases carry it (the constant name is accepted too).
	 *
	 * @return the product, or null for a null or unknown id.
	 */
	public static SonProduct fromString(String productId) {
		// A null id gives null rather than an exception, so callers must check the result.
		if (productId == null) {
			return null;
		}
		for (SonProduct p : values()) {
			// "SPW", " spw " and "superprog_win" all resolve to SUPERPROG_WIN, trimmed and
			// ignoring case; any other text gives null.
			if (p.productId.equalsIgnoreCase(productId.trim()) || p.name().equalsIgnoreCase(productId.trim())) {
				return p;
			}
		}
		return null;
	}
}
