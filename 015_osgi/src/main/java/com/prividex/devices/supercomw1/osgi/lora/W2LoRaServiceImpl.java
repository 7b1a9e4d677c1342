/*
 * Adapts the shared LoRa command service to W2 devices. At activation it binds the W2 data
 * connection as the base class's dataConn and passes the progress, stage, status and translator
 * services up before the base activation runs. A command outside the supported set reports a false
 * enabled property; a supported one follows the operating-mode service, so it is enabled only
 * while the device is in normal mode. The three start-process hooks map rejoin, disable-radio and
 * uplink requests onto the platform's LoRaWAN radio command codes.
 */
package com.prividex.devices.supercomw1.osgi.lora;

import com.prividex.devices.supercomw1.osgi.mbusdata.W2DataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.lora.api.AbstractLoRaService;
import com.prividex.osgi.lora.api.LoRaPlatformConnectionProvider;
import com.prividex.osgi.lora.api.LoRaService;
import com.prividex.osgi.operatingmode.api.OperatingModeService;

import java.util.Arrays;

import javafx.beans.property.ReadOnlyBooleanProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * LoRa command service for W2 devices; the supported commands are fixed by the initializer below.
 */
@Component
public class W2LoRaServiceImpl extends AbstractLoRaService implements LoRaService {

    /** Services */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactorySrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private StageService stageSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private W2DataConnection w2DataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private DatasetService dataSet;

    /**
     * Supplies the normal-mode property that gates every supported command in enabledProperty.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private OperatingModeService opModeSrv;

    {
	// supportedFeatures belongs to this service alone, so only these commands are supported.
	supportedFeatures.clear();
	// This runs in the instance initializer, before the constructor body and activation, so the
	// feature set is fixed before enabledProperty can be asked.
	supportedFeatures.addAll(Arrays.asList(LoRaService.LoRaCommandFeature.FORCE_REJOIN_COMMAND,
		LoRaService.LoRaCommandFeature.FORCE_UPLINK_COMMAND));
    }

    public W2LoRaServiceImpl() {
    }

    @Activate
    @Override
    public void activate(ComponentContext componentContext) {
	// Every assignment and setter comes before super.activate, so the base class already holds the
	// W2 connection and the services when it activates.
	dataConn = w2DataConn;
	super.setProgressService(progressSrv);
	super.setStageService(stageSrv);
	super.setStatusService(statusSrv);
	super.setTranslatorFactoryService(translatorFactorySrv);
	super.activate(componentContext);
    }

    @Override
    public ReadOnlyBooleanProperty enabledProperty(LoRaFeature feature) {
	// For example, FORCE_REJOIN_COMMAND returns the live normal-mode property, while a feature not
	// in the set returns the shared falseProperty cast to read-only.
	return supportedFeatures.contains(feature) ? opModeSrv.isInNormalModeProperty() : (ReadOnlyBooleanProperty) falseProperty;
    }

    @Override
    protected int getForceRejoinStartProcessCode() {
	// A forced rejoin is sent as the command that reinitialises the LoRaWAN radio.
	return LoRaPlatformConnectionProvider.CMD_Reinit_LoRaWAN_radio;
    }

    @Override
    protected int getDisableRadioStartProcessCode() {
	return LoRaPlatformConnectionProvider.CMD_Disable_LoRaWAN_radio;
    }

    @Override
    protected int getForceUplinkStartProcessCode() {
	// A forced uplink is sent as the command that activates the LoRaWAN radio.
	return LoRaPlatformConnectionProvider.CMD_Activate_LoRaWAN_radio;
    }

}
