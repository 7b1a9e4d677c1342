package com.prividex.license;

/**
 * A feature a license can carry as a signed custom feature.
 */
public interface ISonFeature {

	/**
	 * @return the name of the signed feature in the license text.
	 */
	String getKey();
}
