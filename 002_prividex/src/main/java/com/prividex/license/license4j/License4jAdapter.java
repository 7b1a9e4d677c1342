/*
 * Wraps a license4j License so callers can query it through the SonLicense interface. The
 * constructor reads the license's signed custom features once into a map keyed by SonFeature;
 * every other getter reads the license text on each call. When the license or its text is missing,
 * getters answer null, -1 or NOT_FOUND instead of failing, and getStatus folds license4j's many
 * validation results into the smaller SonLicenseStatus set.
 */
package com.prividex.license.license4j;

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

	private License myLicense; // license4j license
	/**
	 * Filled only by the constructor, so getFeatures and getFeature stay empty when the license or
	 * its text was null.
	 */
	private Map<SonFeature, SonProductFeature> myFeatures = new HashMap<>();

	public License4jAdapter(License lic) {
		// parse the license features
		setLicense4Jlicense(lic);
		if (getLicense4Jlicense() == null || lic.getLicenseText() == null) {
			return;
		}
		Map<String, String> features = lic.getLicenseText().getCustomSignedFeatures();
		// Names that SonFeature.fromString does not recognise are skipped; if two names parse to
		// the same feature, the later one in iteration order replaces the earlier.
		for (String s : features.keySet()) {
			SonFeature f = SonFeature.fromString(s);
			if (f == null) {
				continue;
			}
			String value = lic.getLicenseText().getCustomSignedFeature(s);
			SonProductFeature feature = new SonProductFeature(f, value);
			myFeatures.put(f, feature);
		}
	}

	private void setLicense4Jlicense(License lic) {
		myLicense = lic;
	}

	@Override
	public SonProduct getProduct() {
		if (getLicense4Jlicense() == null || getLicense4Jlicense().getLicenseText() == null) {
			return null;
		}
		return SonProduct.fromString(getLicense4Jlicense().getLicenseText().getLicenseValidProductID());
	}

	@Override
	public SonLicenseStatus getStatus() {
		// A missing license reports NOT_FOUND, unlike a present but failing one.
		if (getLicense4Jlicense() == null) {
			return SonLicenseStatus.NOT_FOUND;
		}
		switch (getLicense4Jlicense().getValidationStatus()) {
		// Every floating-license failure collapses to INVALID, so callers cannot tell the causes
		// apart from the status alone.
		case FLOATING_LICENSE_ALLOWED_USE_COUNT_REACHED:
			return SonLicenseStatus.INVALID;
		case FLOATING_LICENSE_ALLOWED_USE_TIME_REACHED:
			return SonLicenseStatus.INVALID;
		case FLOATING_LICENSE_CLIENT_REJECTED:
			return SonLicenseStatus.INVALID;
		case FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE:
			return SonLicenseStatus.INVALID;
		case FLOATING_LICENSE_NOT_FOUND:
			return SonLicenseStatus.INVALID;
		case FLOATING_LICENSE_OVERUSED:
			return SonLicenseStatus.INVALID;
		case FLOATING_LICENSE_SERVER_NOT_AVAILABLE:
			return SonLicenseStatus.INVALID;
		case INCORRECT_SYSTEM_TIME:
			return SonLicenseStatus.TIME_MANIPULATION;
		case LICENSE_EXPIRED:
			return SonLicenseStatus.EXPIRED;
		case LICENSE_INVALID:
			return SonLicenseStatus.INVALID;
		// Maintenance expiry counts as INVALID, not EXPIRED; only LICENSE_EXPIRED maps to EXPIRED.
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
			return SonLicenseStatus.INVALID;
		case VALIDATION_REJECTED_IP_BLOCK_RESTRICTION:
			return SonLicenseStatus.INVALID;
		// Any validation status not listed here is treated as INVALID.
		default:
			return SonLicenseStatus.INVALID;

		}
	}

	@Override
	public String getMessage() {
		// Always null; this adapter supplies no message text.
		return null;
	}

	@Override
	public String getProductVersion() {
		if (getLicense4Jlicense() == null || getLicense4Jlicense().getLicenseText() == null) {
			return null;
		}
		return getLicense4Jlicense().getLicenseText().getLicenseValidProductVersion();
	}

	@Override
	public SonEdition getEdition() {
		if (getLicense4Jlicense() == null || getLicense4Jlicense().getLicenseText() == null) {
			return null;
		}
		return SonEdition.fromString(getLicense4Jlicense().getLicenseText().getLicenseValidProductEdition());
	}

	@Override
	public Collection<SonProductFeature> getFeatures() {
		// Returns the map's values view rather than a copy.
		return myFeatures.values();
	}

	@Override
	public SonProductFeature getFeature(SonFeature f) {
		return myFeatures.get(f);
	}

	/**
	 * The suppression covers the deprecated year/month/day Date constructor used for the fallback.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Date getExpireDate() {
		if (getLicense4Jlicense() == null || getLicense4Jlicense().getLicenseText() == null) {
			return null;
		}
		// A license with no expiry date gets a fixed far-future date instead of null, so callers
		// can compare dates without a null check.
		return getLicense4Jlicense().getLicenseText().getLicenseExpireDate() != null
				? getLicense4Jlicense().getLicenseText().getLicenseExpireDate() : new Date(2199, 12, 31);
	}

	@Override
	public int getExpireDaysRemaining() {
		if (getLicense4Jlicense() == null || getLicense4Jlicense().getLicenseText() == null) {
			// -1 here means no license text, distinct from a count computed against the current
			// time.
			return -1;
		}
		return getLicense4Jlicense().getLicenseText().getLicenseExpireDaysRemaining(new Date());
	}

	@Override
	public String getHardwareId() {
		if (getLicense4Jlicense() == null || getLicense4Jlicense().getLicenseText() == null) {
			return null;
		}
		return getLicense4Jlicense().getLicenseText().getLicenseHardwareID();
	}

	@Override
	public String getLicenseNumber() {
		if (getLicense4Jlicense() == null || getLicense4Jlicense().getLicenseText() == null) {
			return null;
		}
		// The numeric license ID is turned into its decimal string form, for example 12345 becomes
		// "12345".
		return Long.toString(getLicense4Jlicense().getLicenseText().getLicenseID());
	}

	public License getLicense4Jlicense() {
		return myLicense;
	}

}
