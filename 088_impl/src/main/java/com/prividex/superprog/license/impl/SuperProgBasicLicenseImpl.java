package com.prividex.superprog.license.impl;

import com.prividex.license.SonLicense;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.superprog.license.SuperProgLicenseImpl;

/**
 * Lowest tier; the product definition returns it for invalid licenses and for any edition other
 * than PRIVIDEX or PROFESSIONAL.
 */
public class SuperProgBasicLicenseImpl extends SuperProgLicenseImpl implements SuperProgBasicLicense {

    public SuperProgBasicLicenseImpl(SonLicense lic) {
        super(lic);
    }
}
