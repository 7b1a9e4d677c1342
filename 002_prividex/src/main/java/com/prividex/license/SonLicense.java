/*
 * Gives the rest of the program a single view of a checked licence, whatever library checked it.
 * getStatus says whether the listed features apply at all, and getFeature picks one of getFeatures
 * by constant.
 */
package com.prividex.license;

import java.util.Collection;
import java.util.Date;

/**
 * A product license as the program uses it, whatever library checked it.
 */
public interface SonLicense {

	/**
	 * @return the licensed product, or null when there is no license text.
	 */
	SonProduct getProduct();

	SonLicenseStatus getStatus();

	String getMessage();

	String getProductVersion();

	/**
	 * @return the licensed edition, or null when there is no license text.
	 */
	SonEdition getEdition();

	Collection<SonProductFeature> getFeatures();

	/**
	 * @return the feature, or null when the license does not carry it.
	 */
	SonProductFeature getFeature(SonFeature f);

	Date getExpireDate();

	int getExpireDaysRemaining();

	String getHardwareId();

	String getLicenseNumber();
}
