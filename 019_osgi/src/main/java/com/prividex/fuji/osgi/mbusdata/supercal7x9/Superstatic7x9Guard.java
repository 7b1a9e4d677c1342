/*
 * Handles events on the mbusdata api topics, but only for targets whose id matches one of the 7x9
 * type patterns. On CONNECTED it enables the Supercal7x9DataConnection component and shows the
 * Metrology screen when the license check for "7x9" passes. Otherwise it posts a warning, disables
 * the component and keeps Metering. On DISCONNECTED it disables the component and restores
 * Metering. The data connection is toggled through this component's own context, which reaches
 * components of this bundle only. The screens are found by name across all installed bundles
 * through the ServiceComponentRuntime.
 */
package com.prividex.fuji.osgi.mbusdata.supercal7x9;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.license.impl.LicenseUtil;
import com.prividex.superprog.license.SuperProgBasicLicense;

import org.osgi.framework.Bundle;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.runtime.ServiceComponentRuntime;
import org.osgi.service.component.runtime.dto.ComponentDescriptionDTO;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(property = { "event.topics=com/prividex/fuji/osgi/mbusdata/api/*", })
public class Superstatic7x9Guard implements EventHandler {
	// Each pattern is anchored and matches the whole id: MBUS:SON, any digits, a value 25 to 32,
	// then 4 or 10 to 13. For example MBUS:SON:123:27:4 matches the first pattern, while
	// MBUS:SON:123:33:4 matches none.
	private static final String[] SUPERCOM_7x9_TYPE_ID = { "^MBUS:SON:[0-9]*:2[5-9]:4$", "^MBUS:SON:[0-9]*:3[0-2]:4$",
			"^MBUS:SON:[0-9]*:2[5-9]:1[0-3]$", "^MBUS:SON:[0-9]*:3[0-2]:1[0-3]$" };

	protected static final Logger LOG = LoggerFactory.getLogger(Superstatic7x9Guard.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	SuperProgBasicLicense license;

	@Reference
	private ServiceComponentRuntime scr;

	ComponentContext context;

	@Activate
	void activate(final ComponentContext context) {
		this.context = context;
	}

	@Override
	public void handleEvent(Event event) {
		// An event without a target yields null, which isValid7x9typeId rejects, so such events
		// are ignored.
		String tgt = (String) event.getProperty("target");

		LOG.info("Got event: " + event.getTopic() + " for device " + tgt);
		if (!isValid7x9typeId(tgt)) {
			LOG.info("Supercal7x9Guard: Not my event");
			return;
		}
		switch (event.getTopic()) {
		case "com/prividex/fuji/osgi/mbusdata/api/CONNECTED":

			if (LicenseUtil.isSufficientLicensePresent(license, "7x9")) {
				LOG.info("Enable service Supercal7x9DataConnection");
				showMetrology(true);
				context.enableComponent("Supercal7x9DataConnection");
			} else {
				LOG.info("Disable service Supercal7x9DataConnection");
				statusService.setWarning("License doesn't\nsupport\nthis type of device");

				// Disabling here also covers a component left enabled by an earlier CONNECTED
				// event.
				context.disableComponent("Supercal7x9DataConnection");
				showMetrology(false);
			}
			break;
		case "com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED":
			LOG.info("Supercal7x9Guard: Disable Supercal7x9DataConnection");
			context.disableComponent("Supercal7x9DataConnection");
			showMetrology(false);
			break;
		default:
			LOG.info("Unknown event");
			break;
		}
	}

	/**
	 * While a 7x9 is connected the Metrology screen (its Superstatic7x9MetParameters) stands in
	 * place of Metering, as for the Supercal 5 and the Superaqua 1; the screen shown until now is
	 * switched off first.
	 */
	private void showMetrology(boolean show) {
		// With show false the roles swap: MetrologyScreen is switched off and then MeteringScreen
		// is switched on.
		changeComponentEnableState(show ? "MeteringScreen" : "MetrologyScreen", false);
		changeComponentEnableState(show ? "MetrologyScreen" : "MeteringScreen", true);
	}

	private void changeComponentEnableState(String componentName, boolean enable) {
		// The screens' bundles are not known here, so every bundle is asked. Bundles with no
		// component of that name return null and are skipped.
		for (Bundle bundle : context.getBundleContext().getBundles()) {
			ComponentDescriptionDTO dto = scr.getComponentDescriptionDTO(bundle, componentName);
			if (dto != null && enable) {
				scr.enableComponent(dto);
			} else if (dto != null) {
				scr.disableComponent(dto);
			}
		}
	}

	private boolean isValid7x9typeId(String tgt) {
		if (tgt == null)
			return false;

		// Returns at the first pattern that matches, so the order of the patterns does not change
		// the result.
		for (String id : SUPERCOM_7x9_TYPE_ID) {
			if (tgt.matches(id))
				return true;
		}
		return false;
	}
}
