/*
 * Supplies the HCA device's installation-protocol settings to a shared base class: which
 * application-reset codes to use for configuration and for data, how many tasks to expect, and the
 * model number. DS calls activate only after every mandatory static reference is bound, so the
 * services it hands to the base class are all present. PDF export is switched off: hasPdfExport
 * returns false, and the template and image lookups throw.
 */
package com.prividex.devices.hca.osgi.installationProtocol;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.intallation.api.AbstractDeviceInstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.hca.HCAApplicationReset;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With immediate=true, DS activates the component as soon as its references are satisfied rather
 * than on first use. It is published only as InstallationProtocolService.
 */
@Component(service=InstallationProtocolService.class, immediate=true, enabled=true, name="HCAInstallationProtocolService")
public class HCAInstallationProtocolService extends AbstractDeviceInstallationProtocolService {

	protected final static Logger LOG = LoggerFactory.getLogger(HCAInstallationProtocolService.class);

	public static final String HCA_MODEL_NUMBER = "HCA";

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private IStatusService statusService;

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private HCADataConnection dataConn;

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private MBusDataService mbusData;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private HistoryService<?> historyService;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private SuperProgPrividexLicense license;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private ProgressService progressService;
	
	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataConn, translatorFactory,statusService,historyService,progressService);
	}

	@Override
	public int getConfigurationAppReset() {
		return HCAApplicationReset.CONFIGURATION.getValue();
	}

	@Override
	public int getDataAppReset() {
		return HCAApplicationReset.MONTHLY.getValue();
	}
	
	@Override
	public boolean hasPdfExport() {
		return false;
	}

	@Override
	public int getEstimatedTasksNumber() {
		// Counts one task per reset code, CONFIGURATION and MONTHLY, which gives 2. Keep it in
		// step with the two reset getters above.
		return Arrays.asList(HCAApplicationReset.CONFIGURATION, HCAApplicationReset.MONTHLY).size();
	}

	@Override
	public String getPdfTemplate() {
		// This is reached only if a caller ignores hasPdfExport, which is always false for this
		// device.
		throw new UnsupportedOperationException("PDF Export not supported");
	}

	@Override
	public String getDeviceImageName() {
		throw new UnsupportedOperationException("PDF Export not supported");
	}

	@Override
	public Map<String, String> processOnePageRecords(IMbusRecord mr, Properties allProp) {
		return null;
	}

	@Override
	public String getModelNumber() {
		return HCA_MODEL_NUMBER;
	}

}
