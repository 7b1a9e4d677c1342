/*
 * Describes a licensable product: its product, trial key, default license and version, plus
 * registration of a license.
 */
package com.prividex.fuji.osgi.license.api;

import com.prividex.license.ISonProduct;
import com.prividex.license.SonLicense;

public interface ISonProductDefinition {

	ISonProduct getProduct();

	void registerLicense( SonLicense sonLicense );

	String getTrialKey();

	String getDefaultLicense();
	
	String getVersion();

}
