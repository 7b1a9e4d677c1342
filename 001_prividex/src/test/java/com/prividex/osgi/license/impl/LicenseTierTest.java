/*
 * Starts an embedded Felix framework in a temporary storage directory and runs LicenseSrvImpl's
 * activation against its bundle context, with the status service and component context replaced by
 * proxies. For the duration of the test TestBundleHelper.bundle points at the framework, so
 * FrameworkUtil lookups from the classes under test resolve to it; finally clears it before the
 * framework stops. The test then reads the licence services that activation registered and checks
 * that only the basic-tier interfaces are published, with status INVALID.
 */
package com.prividex.osgi.license.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;

import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.license.SonLicenseStatus;
import com.prividex.license.SonProductRelease;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.superprog.license.impl.SuperProgProductDefinition;

/**
 * The licence service at start: the product definition gets the licence read for it, which the
 * licence library (its stand-in refuses every licence) does not verify, so the program runs at the
 * basic tier.
 */
class LicenseTierTest {

	@Test
	void refusedLicenceIsProvidedAtTheBasicTierOnly(@TempDir Path storage) throws Exception {
		// Storage in the per-test temp directory gives each run a fresh framework cache outside
		// the working directory.
		Felix framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
		framework.start();
		TestBundleHelper.bundle = framework;
		try {
			BundleContext bc = framework.getBundleContext();
			LicenseSrvImpl service = new LicenseSrvImpl();
			Field status = LicenseSrvImpl.class.getDeclaredField("statusService");
			status.setAccessible(true);
			// Set by reflection because the test bypasses component injection; the proxy returns
			// null for every call.
			status.set(service, Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IStatusService.class }, (proxy, method, args) -> null));
			SuperProgProductDefinition definition = new SuperProgProductDefinition();
			// Set before activate, so activation has a product to read the licence for.
			service.setProductDefinition(definition, Map.of());
			// Only getBundleContext gets an answer; every other ComponentContext method returns
			// null.
			service.activate((ComponentContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ComponentContext.class },
					(proxy, method, args) -> "getBundleContext".equals(method.getName()) ? bc : null));

			// The lookups by the general interface and by the basic one must return the same
			// object, so one service is registered under both names.
			ServiceReference<SuperProgLicense> any = bc.getServiceReference(SuperProgLicense.class);
			ServiceReference<SuperProgBasicLicense> basic = bc.getServiceReference(SuperProgBasicLicense.class);
			assertNotNull(any);
			assertNotNull(basic);
			SuperProgBasicLicense license = bc.getService(basic);
			assertSame(bc.getService(any), license);
			assertEquals(SonLicenseStatus.INVALID, license.getStatus());
			// The higher tiers have no registration at all, not a registration with a failing
			// status.
			assertNull(bc.getServiceReference(SuperProgProfessionalLicense.class));
			assertNull(bc.getServiceReference(SuperProgPrividexLicense.class));
			assertTrue(!(license instanceof SuperProgProfessionalLicense));
			// the service hands out the same refused licence
			assertEquals(SonLicenseStatus.INVALID, service
					.getLicense(new SonProductRelease(definition.getProduct(), definition.getVersion())).getStatus());
		} finally {
			// Cleared before stopping, so a later test outside a framework never gets a stopped
			// bundle.
			TestBundleHelper.bundle = null;
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
