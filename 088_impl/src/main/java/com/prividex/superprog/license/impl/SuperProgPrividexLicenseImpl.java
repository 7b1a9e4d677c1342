package com.prividex.superprog.license.impl;

import com.prividex.license.SonLicense;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.superprog.license.SuperProgLicenseImpl;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.superprog.license.SuperProgPrividexLicense;

/**
 * Implements all three tier interfaces, so this license satisfies a request for the prividex,
 * professional or basic tier.
 */
public class SuperProgPrividexLicenseImpl  extends SuperProgLicenseImpl implements SuperProgPrividexLicense, SuperProgProfessionalLicense, SuperProgBasicLicense {

	public SuperProgPrividexLicenseImpl(SonLicense lic) {
		super(lic);
	}

	 
}
