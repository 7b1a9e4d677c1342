/*
 * Middle tier, returned for valid PROFESSIONAL licenses; it implements the professional and basic
 * interfaces, so it satisfies requests for either tier but not for prividex.
 */
package com.prividex.superprog.license.impl;

import com.prividex.license.SonLicense;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.superprog.license.SuperProgLicenseImpl;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

public class SuperProgProfessionalLicenseImpl extends SuperProgLicenseImpl implements SuperProgProfessionalLicense, SuperProgBasicLicense {

    public SuperProgProfessionalLicenseImpl(SonLicense lic) {
        super(lic);
    }
}
