/*
 * Decides which license object a product license becomes, and uses the Editions2Licenses
 * annotation to declare which license interfaces each edition grants. The constructor gives the
 * base class the product constant, a fixed string literal and null. getImplementation chooses an
 * implementation class by license status and then by edition. The annotation entries must match
 * the implements clauses of the classes that getImplementation returns, or an edition would be
 * declared with tiers its object does not satisfy. As an immediate OSGi component, it is activated
 * as soon as its references are satisfied rather than on first use.
 */
package com.prividex.superprog.license.impl;

import com.prividex.fuji.osgi.license.api.SonProductDefinition;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.license.SonProduct;
import com.prividex.osgi.license.impl.AbstractSonProductDefinition;
import com.prividex.osgi.license.impl.Edition2License;
import com.prividex.osgi.license.impl.Editions2Licenses;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.superprog.license.SuperProgPrividexLicense;

import org.osgi.service.component.annotations.Component;

/**
 * Each edition lists the license interfaces its implementation class implements. PRIVIDEX lists all
 * three and PROFESSIONAL lists two. When a tier is added or moved, update this list and the
 * implements clauses together.
 */
@Component(immediate = true)
@Editions2Licenses(value = {
	    @Edition2License(license = SuperProgLicense.class),	    
	    @Edition2License(edition = SonEdition.PRIVIDEX,license = SuperProgPrividexLicense.class),
	    @Edition2License(edition = SonEdition.PRIVIDEX,license = SuperProgProfessionalLicense.class),
	    @Edition2License(edition = SonEdition.PRIVIDEX,license = SuperProgBasicLicense.class),
	    
	    @Edition2License(edition = SonEdition.PROFESSIONAL,license = SuperProgProfessionalLicense.class),
	    @Edition2License(edition = SonEdition.PROFESSIONAL,license = SuperProgBasicLicense.class),
	    @Edition2License(edition = SonEdition.STANDARD,license = SuperProgBasicLicense.class)	    	      
        }
    )
public class SuperProgProductDefinition extends AbstractSonProductDefinition implements SonProductDefinition{
	
	// Formatted with the default locale, so this is "1.0" in most locales but "1,0" where the
	// decimal separator is a comma; it is computed once per instance.
	String version=String.format("%.1f",1.0);
	
	public SuperProgProductDefinition() {
		// The first argument names the product; the long string literal and the trailing null are
		// passed to the base class as written.
		super(SonProduct.SUPERPROG_WIN,
				"# Superprog Professional 1.0 License (id: 1620722003473)99570b659a941256538d5130e6d8bebdbea1079a0f2aa25e223174e41dfe3094af1bc0230a6b11502b10027e9316683e062bfd14d58e9649bc878ab1c98974abbf1f27b1e9d1b7b6d8b7e9749cd62e3ab7fb54251e398e15552f99795649339e3efa2b5d301c39ae1e17c6cb0bdc8d0ac9934eb59e98eca0991f83af3d89fea7bdac6f0c0ed68ea8f37a0d7b612cf733449013d612302721d29b81e51d6ed74b06a014ae3ee8563ac53e3ca7cd635342ef59bc0e8f880402f5399a95b22bfe356c034d0fcdefdb1dbb0fe37d72ed2286755dad4389c1f71f06f03811e8ca8618543b7cec405b750d0f1665887d53d01b0ef34a4d128b5eafee59af0e6c3c92ccdfbe8784e810b3558e12f71a7027a5418d1a40b45f01ef343f13371c05e2df8682a09e1c9b0dc2f1129488c782556ec30867a77aa260af7a42b9d8b0ee4750d0a794b3e8e45915cf97e2129d12f16e9daebe8f3575bd14fd152bf5a76acf2022f717a22fe1d0b5db20863f3d195848f7475134f4b6ebe3f7f22348d0c1a9ab9bc302d6abe75902a1b2e205cc3301db9f03e344ca1f503a92a19dd4a3cf28870923d8294829574e01bc7190f56153738f43290f9e2f5bd997391c8c2be27897705c086769da9ddf6187cae315810b426ce593d5ce7cc23583b2a9c185544102f7bbff5be5065cb2430a419199472586a14cc9e7f2ee97d5e7e88570902e6ab8bec480d2fca593c380631d2ecbc4a22dc13d1740baba76194a09415ae1e3cc681d2032d25245328c713666ea0423e7fe06c503395cb208728abf948c790df34c9c25ed4b2046ca3504d93d62a8f157a27a9fc86b6b2e2cc664fc8fab0322afac20bf8ebd4551692404b59c0bee450101a747be05213420061dfc72a2aa98e984e99cd549b5d55ad05346b7fe432f77a5c19265ced243848c08597e8db2425c3ced22fe7c87978421172c61c47933ffd7ae559d744a79ade31be9da30f6ba9c9ea074d12e295069189d136a6680c2d0159b33c9abdb245b1dfc43f24a53e80b8368",
				null);		
	}
	
		
	// Example: a VALID license with edition PROFESSIONAL passes the status check, fails the
	// PRIVIDEX test and gets SuperProgProfessionalLicenseImpl, which serves professional and basic
	// requests but not prividex ones. A null license throws NullPointerException when its status
	// is read, and so does a valid one with a null edition when its edition is compared.
	@Override
	protected SuperProgLicense getImplementation(SonLicense lic) {
		// Status is checked before edition, so a non-valid license always gets the basic
		// implementation, even with a PRIVIDEX or PROFESSIONAL edition.
		if(!SonLicenseStatus.VALID.equals(lic.getStatus())) {
			return new SuperProgBasicLicenseImpl(lic);
		} else if (lic.getEdition().equals(SonEdition.PRIVIDEX)) {
			return new SuperProgPrividexLicenseImpl(lic);
		} else if (lic.getEdition().equals(SonEdition.PROFESSIONAL)) {
			return new SuperProgProfessionalLicenseImpl(lic);
		} 
		// Valid licenses of STANDARD or any edition other than PRIVIDEX and PROFESSIONAL end here
		// with the basic tier.
		return new SuperProgBasicLicenseImpl(lic);
	}


	@Override
	public String getVersion() {
		// Returns the string formatted at construction, so every call gives the same value.
		return version;
	}
	
}
