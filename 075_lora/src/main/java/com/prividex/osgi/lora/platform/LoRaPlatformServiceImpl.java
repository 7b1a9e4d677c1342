/*
 * Connects the shared LoRa command handling inherited from AbstractLoRaService to a platform data
 * connection as an OSGi declarative-services component. The referenced services are injected
 * before activate runs. Activate takes the data connection from the provider, hands the progress,
 * stage, status and translator services to the superclass, and only then runs the inherited
 * activation. The three protected hooks return command constants of the connection provider for
 * the rejoin, disable-radio and uplink start codes.
 */
package com.prividex.osgi.lora.platform;

import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.lora.api.AbstractLoRaService;
import com.prividex.osgi.lora.api.LoRaPlatformConnectionProvider;
import com.prividex.osgi.lora.api.LoRaService;

import java.util.Arrays;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Declarative Services publishes the component under its directly implemented interface,
 * LoRaService, by default.
 */
@Component
public class LoRaPlatformServiceImpl extends AbstractLoRaService implements LoRaService {

	// === MEMBERS =====================================================================================================

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private LoRaPlatformConnectionProvider	dataConnProvider;
	/**
	 * Each mandatory static reference must be bound before the component can activate, and if one
	 * goes away the component is deactivated instead of being rebound in place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService					statusSrv;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService		translatorFactorySrv;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private StageService					stageSrv;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService					progressSrv;

	// === INITIALIZATION ==============================================================================================

	{
		// The initializer runs for each instance, before activation, and adds these features to
		// the inherited supportedFeatures of this service only.
		supportedFeatures.addAll(Arrays.asList(LoRaCommandFeature.FORCE_REJOIN_COMMAND,
			LoRaCommandFeature.DISABLE_RADIO_COMMAND, LoRaCommandFeature.FORCE_UPLINK_COMMAND));
	}

	// === GETTERS AND SETTERS: ACTIVATION =============================================================================

	@Override
	@Activate
	public void activate(ComponentContext context) {
		// The connection is stored before super.activate(context) runs, so it is already set when
		// the inherited activation starts.
		this.dataConn = dataConnProvider.getDataConnection();
		super.setProgressService(progressSrv);
		super.setStageService(stageSrv);
		super.setStatusService(statusSrv);
		super.setTranslatorFactoryService(translatorFactorySrv);
		// Called last, after every injected service has been passed to the superclass.
		super.activate(context);
	}

	// === INTERNAL METHODS ============================================================================================

	@Override
	protected int getForceRejoinStartProcessCode() {
		return LoRaPlatformConnectionProvider.CMD_Reinit_LoRaWAN_radio;
	}

	@Override
	protected int getDisableRadioStartProcessCode() {
		return LoRaPlatformConnectionProvider.CMD_Disable_LoRaWAN_radio;
	}

	@Override
	protected int getForceUplinkStartProcessCode() {
		// The force-uplink start code is the provider's activate-radio command, not a separate
		// uplink constant.
		return LoRaPlatformConnectionProvider.CMD_Activate_LoRaWAN_radio;
	}
}
