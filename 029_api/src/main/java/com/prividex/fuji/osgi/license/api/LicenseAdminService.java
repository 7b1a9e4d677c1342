/*
 * Administrative license operations for a product release: activating a key with serial number and
 * customer id, saving or deactivating the resulting activation, deleting a license, reading the
 * hardware ID and updating the release edition.
 */
package com.prividex.fuji.osgi.license.api;

import com.prividex.license.ISonProductRelease;
import com.prividex.license.SonActivationResult;
import com.prividex.license.SonLicense;

public interface LicenseAdminService {

	SonActivationResult activateKey( String licenseKey, String serialNumber, String customerId,
			ISonProductRelease productRelease );

	String deleteLicense(ISonProductRelease productRelease);

	String getHardwareID();

	String deactivate( SonActivationResult result );

	SonActivationResult saveLicense( SonActivationResult result );

	void updateReleaseEdition( ISonProductRelease productRelease, SonLicense license );

}
