package com.prividex.osgi.license.impl;

import com.prividex.fuji.osgi.license.api.SonProductDefinition;
import com.prividex.license.ISonProduct;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;
import com.prividex.license.SonProduct;
import com.prividex.superprog.license.SuperProgLicense;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * Base for a product definition that publishes the current license of its product as an OSGi
 * service, under the interface names listed by its Edition2License annotations.
 */
public abstract class AbstractSonProductDefinition implements SonProductDefinition {

	private SonLicense myLicense = (SonLicense) null;
	private ServiceRegistration<?> myRegistration = null;
	private ISonProduct myProduct = (ISonProduct) null;
	private String myDefaultLicense = null;
	private String myTrialKey = null;

	public AbstractSonProductDefinition(SonProduct prod, String defaultLicense, String trialKey) {
		this.myProduct = prod;
		this.myDefaultLicense = defaultLicense;
		this.myTrialKey = trialKey;
	}

	public ISonProduct getProduct() {
		return this.myProduct;
	}

	protected abstract SuperProgLicense getImplementation(SonLicense sonlicense);

	public void registerLicense(SonLicense lic) {

		// Reference comparison: licenses for any other product instance are ignored, so one
		// license never lands on several definitions. A license naming no product (one that did
		// not verify) was read for this definition's own product and is kept.
		if (lic.getProduct() != null && lic.getProduct() != myProduct) {
			return;
		}

		BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
		List<String> classes = new ArrayList<>();
		SuperProgLicense impl = getImplementation(lic);
		// ANY entries are always published; edition-specific ones only when the edition matches
		// (a license naming no edition is matched by every entry, each type once) and the
		// implementation really is an instance of that type, so a consumer never gets a
		// service it cannot cast.
		for (Edition2License ann : getClass().getAnnotationsByType(Edition2License.class)) {
			if (SonEdition.ANY.equals(ann.edition())) {
				classes.add(ann.license().getName());
			} else if (ann.edition().equals(lic.getEdition())
					|| (lic.getEdition() == null && !classes.contains(ann.license().getName()))) {
				if (ann.license().isInstance(impl)) {
					classes.add(ann.license().getName());
				}
			}
		}

		// Only one registration is held at a time; the previous license is withdrawn before the
		// new one is published.
		if(myRegistration != null) {
			unregisterLicense(myLicense);
		}

		// getImplementation is called a second time here, so the registered object is not the one
		// checked with isInstance above. An empty class list reaches registerService when no
		// annotation matches.
		myRegistration = bc.registerService(classes.toArray(new String[0]),
				getImplementation(lic), null);

		myLicense = lic;

	}

	public void unregisterLicense(SonLicense lic) {

		// Only the license last registered may withdraw the registration; the check is by
		// reference.
		if (lic != myLicense) {
			return;
		}

		if (myRegistration != null) {
			myRegistration.unregister();
			myRegistration = null;
		}

	}

	/**
	 * Get trial key
	 *
	 * @return String
	 * 		       trial key
	 */
	public String getTrialKey() {
		return myTrialKey;
	}

	/**
	 * Get default license
	 *
	 * @return String
	 * 		       encoded default license
	 */
	public String getDefaultLicense() {
		return this.myDefaultLicense;
	}

}
