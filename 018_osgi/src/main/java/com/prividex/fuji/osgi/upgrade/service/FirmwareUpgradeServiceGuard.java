/*
 * Decides once, at activation, whether the component named "FirmwareUpgradeServiceImpl" may run,
 * based on the license. It reads the license's firmware-update feature and normalizes its text so
 * that it starts with "all" or "none". The component is enabled when the edition is PRIVIDEX or
 * when `LicenseUtil.checkDeviceRestriction` accepts "sc5" for that text; otherwise it is disabled.
 * The decision is not revisited until this component is activated again.
 */
package com.prividex.fuji.osgi.upgrade.service;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonProductFeature;
import com.prividex.license.impl.LicenseUtil;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import java.io.File;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = FirmwareUpgradeServiceGuard.class, immediate = true, enabled = true,
        name = "Sc5FirmwareUpgradeServiceGuard")
public class FirmwareUpgradeServiceGuard {
	private static final Logger LOG = LoggerFactory.getLogger(FirmwareUpgradeServiceGuard.class);

	File fwFile;

	/** Provide the translator */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService mbusData;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense license;

	private Translator translator;

	@Activate
	public void activate(ComponentContext context) {
		LOG.info("FirmwareUpgradeServiceGuard activated");

		// The translator is created only when missing, so a reactivated instance keeps the one it
		// already has.
		if (translator == null) {
			translator = translatorFactory.getTranslator(FirmwareUpgradeServiceGuard.class);
		}

		SonProductFeature feature = license.getFeature(SonFeature.FIRMWARE_UPDATE);
		// The value is trimmed and lowercased before matching; with no feature present the text is
		// empty.
		String allowUpdateDevices = feature != null ? feature.getValue().toString().trim().toLowerCase() : "";

		// A text that does not start with the whole word "all" or "none" gets "none " in front.
		// For example "sc5" becomes "none sc5", "allx" becomes "none allx" (no word boundary after
		// "all"), and an empty value becomes "none ".
		if (!allowUpdateDevices.matches("^all\\b.*") && !allowUpdateDevices.matches("^none\\b.*")) {
			allowUpdateDevices = "none ".concat(allowUpdateDevices);
		}

		// The PRIVIDEX edition enables the upgrade service whatever the feature value says.
		if (SonEdition.PRIVIDEX.equals(license.getEdition()) || (allowUpdateDevices != null
				&& LicenseUtil.checkDeviceRestriction("sc5", allowUpdateDevices))) {
			// Only enable the service when the license allows it
			LOG.info("Enable service FirmwareUpgradeServiceImpl");
			// The name must equal the name attribute of the target's @Component; a mismatch would
			// leave the upgrade service switched off or on regardless of the license.
			context.enableComponent("FirmwareUpgradeServiceImpl");
		} else {
			LOG.info("Disable service FirmwareUpgradeServiceImpl");
			context.disableComponent("FirmwareUpgradeServiceImpl");
		}
	}
}
