/*
 * Presents a License4J License through the SonLicense interface. Getters that read the license
 * text return null, or -1 for days remaining, when the license or its text is missing. getStatus
 * reports NOT_FOUND for a missing license. Features are copied once in the constructor, so
 * getFeatures and getFeature never see later changes to the wrapped license.
 */
package com.prividex.osgi.license.impl;

import com.license4j.License;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.license.SonProduct;
import com.prividex.license.SonProductFeature;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class License4jAdapter implements SonLicense {

	private License myLicense;
	/**
	 * Holds only the custom signed features whose names SonFeature.fromString recognises; it is
	 * filled once in the constructor.
	 */
	private Map<SonFeature, SonProductFeature> myFeatures = new HashMap<>();

	public License4jAdapter(License lic) {

		setLicense4Jlicense(lic);

		// Names that SonFeature.fromString maps to null are skipped. If two names map to the same
		// feature, the value read last is kept.
		if (getLicense4Jlicense() != null && lic.getLicenseText()  != null) {
		for (String s : lic.getLicenseText().getCustomSignedFeatures().keySet()) {
			SonFeature f = SonFeature.fromString(s);
			if (f != null) {
				String value = lic.getLicenseText().getCustomSignedFeature(s);
				SonProductFeature feature = new SonProductFeature(f, value);
				myFeatures.put(f, feature);
			}
		}
		}
	}

	private void setLicense4Jlicense(License lic) {
		this.myLicense = lic;
	}

	@Override
	public SonProduct getProduct() {

		if (getLicense4Jlicense() != null && getLicense4Jlicense()
				.getLicenseText() != null) {
			return SonProduct.fromString(getLicense4Jlicense().getLicenseText()
					.getLicenseValidProductID());
		}
		return null;
	}

	@Override
	public SonLicenseStatus getStatus() {

		if (getLicense4Jlicense() == null) {
			return SonLicenseStatus.NOT_FOUND;
		}

		// Maps License4J validation results onto SonLicenseStatus. Floating-license, rejection and
		// unlisted outcomes break out of the switch and end as INVALID, the same status given for
		// maintenance expiry.
		switch (getLicense4Jlicense().getValidationStatus()) {

		case FLOATING_LICENSE_ALLOWED_USE_COUNT_REACHED:
			break;
		case FLOATING_LICENSE_ALLOWED_USE_TIME_REACHED:
			break;
		case FLOATING_LICENSE_CLIENT_REJECTED:
			break;
		case FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE:
			break;
		case FLOATING_LICENSE_NOT_FOUND:
			break;
		case FLOATING_LICENSE_OVERUSED:
			break;
		case FLOATING_LICENSE_SERVER_NOT_AVAILABLE:
			break;
		case INCORRECT_SYSTEM_TIME:
			return SonLicenseStatus.TIME_MANIPULATION;

		case LICENSE_EXPIRED:
			return SonLicenseStatus.EXPIRED;

		case LICENSE_INVALID:
			return SonLicenseStatus.INVALID;

		case LICENSE_MAINTENANCE_EXPIRED:
			return SonLicenseStatus.INVALID;

		case LICENSE_VALID:
			return SonLicenseStatus.VALID;

		case MISMATCH_HARDWARE_ID:
			return SonLicenseStatus.HWID_MISMATCH;

		case MISMATCH_PRODUCT_EDITION:
			return SonLicenseStatus.EDITION_MISMATCH;

		case MISMATCH_PRODUCT_ID:
			return SonLicenseStatus.PRODUCT_MISMATCH;

		case MISMATCH_PRODUCT_VERSION:
			return SonLicenseStatus.VERSION_MISMATCH;

		case VALIDATION_REJECTED_FEATURE_DISABLED:
			break;
		case VALIDATION_REJECTED_IP_BLOCK_RESTRICTION:
			break;
		default:
			break;
		}
		return SonLicenseStatus.INVALID;
	}

	/**
	 * This adapter carries no message text and returns null in every case.
	 */
	@Override
	public String getMessage() {

		return null;
	}

	@Override
	public String getProductVersion() {

		if (getLicense4Jlicense() != null && getLicense4Jlicense().getLicenseText() != null) {
			return getLicense4Jlicense().getLicenseText().getLicenseValidProductVersion();
		}
		return null;
	}

	@Override
	public SonEdition getEdition() {

		if (getLicense4Jlicense() != null && getLicense4Jlicense().getLicenseText() != null) {
			return SonEdition.fromString(getLicense4Jlicense().getLicenseText().getLicenseValidProductEdition());
		}
		return null;
	}

	/**
	 * Returns the map's values view, which is empty when the license had no recognised features.
	 */
	@Override
	public Collection<SonProductFeature> getFeatures() {
		return myFeatures.values();
	}

	@Override
	public SonProductFeature getFeature(SonFeature f) {
		return myFeatures.get(f);
	}

	@Override
	public Date getExpireDate() {

		if (getLicense4Jlicense() != null && getLicense4Jlicense().getLicenseText() != null) {
			return getLicense4Jlicense().getLicenseText().getLicenseExpireDate();
		}
		return null;
	}

	@Override
	public int getExpireDaysRemaining() {

		// Days are counted from the current moment, so the value shrinks as time passes. It is -1
		// when there is no license text.
		if (getLicense4Jlicense() != null && getLicense4Jlicense().getLicenseText() != null) {
			return getLicense4Jlicense().getLicenseText().getLicenseExpireDaysRemaining(new Date());
		}
		return -1;
	}

	@Override
	public String getHardwareId() {

		if (getLicense4Jlicense() != null && getLicense4Jlicense().getLicenseText() != null) {
			return getLicense4Jlicense().getLicenseText().getLicenseHardwareID();
		}
		return null;
	}

	@Override
	public String getLicenseNumber() {

		if (getLicense4Jlicense() != null && getLicense4Jlicense().getLicenseText() != null) {
			// The numeric license ID rendered as a decimal string.
			return Long.toString(getLicense4Jlicense().getLicenseText().getLicenseID());
		}
		return null;
	}

	/**
	 * Exposes the wrapped License, which is null when the adapter was built from null.
	 */
	public License getLicense4Jlicense() {
		return myLicense;
	}
}
