/*
 * The values a licence is matched against. A null edition means the release is not tied to one
 * edition, and hasTrialKey tells whether a trial key is there.
 */
package com.prividex.license;

/**
 * One release of a product: the version and edition a license is checked against, with the trial
 * key and default license it ships with.
 */
public interface ISonProductRelease {

	ISonProduct getProduct();

	/**
	 * @return the edition, or null when the release is not limited to one.
	 */
	ISonEdition getEdition();

	String getVersion();

	String getTrialKey();

	boolean hasTrialKey();

	/**
	 * @return the license used when none is stored, or null.
	 */
	String getDefaultLicense();
}
