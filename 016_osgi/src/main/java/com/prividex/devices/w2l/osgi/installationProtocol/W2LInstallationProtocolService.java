/*
 * Registers the Supercom W1/W2 LoRa installation protocol as an immediate OSGi component whose
 * mandatory references are handed to the base service on activation. Each decoded M-Bus record
 * becomes one-page template properties through the enum's processParameterByRecord.
 * setExtraRecords adds the fixed label texts that those values sit beside. The concrete type of
 * the injected data connection decides the W1 or W2 naming and image.
 */
package com.prividex.devices.w2l.osgi.installationProtocol;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomW2LDataConnection;
import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.intallation.api.AbstractDeviceInstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.lora.eui.LoraModuleEui;
import com.prividex.fxcomponents.lora.parameters.LoraModuleParameters;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.supercomw1.W1RadioType;
import com.prividex.tasks.supercomw1.W1ApplicationReset;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
 *	
 * This is the OSGI installationprotocol service which implements {@link InstallationProtocolService} and extends {@link AbstractDeviceInstallationProtocolService}.
 */
@Component(
		service = InstallationProtocolService.class,
		immediate = true,
		enabled = true,
		name = "W2LInstallationProtocolService")
public class W2LInstallationProtocolService extends AbstractDeviceInstallationProtocolService {
	protected static final Logger LOG = LoggerFactory.getLogger(W2LInstallationProtocolService.class);
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	private IStatusService statusService;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	private SupercomWXLDataConnection dataConn;	
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY,
			policy = ReferencePolicy.STATIC)
	private MBusDataService mbusData; 
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC)TranslatorFactoryService translatorFactory;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC)
	private HistoryService<?> historyService;
	
	@Reference(
			cardinality = ReferenceCardinality.MANDATORY, 
			policy = ReferencePolicy.STATIC)
	private ProgressService progressService;
	private Map<String, String> deviceProperties = new HashMap<>();

	@Activate
	public void activate(final ComponentContext context) {
		// Static mandatory references are all bound before an activate method runs, so none of
		// these arguments is null here.
		super.activate(context, dataConn, translatorFactory, statusService, historyService, progressService);
	}
	@Override
	public int getConfigurationAppReset() {
		// Configuration and data both use the single ALL reset, which is why
		// getEstimatedTasksNumber returns 1.
		return W1ApplicationReset.ALL.getValue();
	}
	@Override
	public int getDataAppReset() {
		return W1ApplicationReset.ALL.getValue();
	}
	@Override
	public boolean hasPdfExport() {
		return true;
	}
	@Override
	public int getEstimatedTasksNumber() {
		// The list has one entry, so the estimate is 1; it must stay in step with the resets
		// returned by the two reset getters.
		List<W1ApplicationReset> resets= Arrays.asList(
				W1ApplicationReset.ALL
				);
		return resets.size();
	}


	@Override
	public String getPdfTemplate() {
		return "/pdf-resources/onePageTemplate/OnePagePdfTemplate.xsl";
	}


	@Override
	public String getDeviceImageName() {
		// The W2 image is chosen only when the injected connection is the W2 subclass. Any other
		// SupercomWXLDataConnection falls back to the W1 image, the same rule getModelNumber uses.
		if(dataConn instanceof SupercomW2LDataConnection) {
			return "supercom_w2.png";
		}
		return "supercom_w1.png";
	}


	@Override
	public void setExtraRecords(Properties allProp) {
		// This fills the label column (index 0) of the radio rows. The value column comes from the
		// enum: RADIO_ROW-1-1 from processLoraDevEUI and RADIO_ROW-6-1 from
		// processRejoinIntervals. Row 3's value is fixed to class A.
		Map<String, String> retMap = new HashMap<>();
		Translator translatorRadioType = translatorFactory.getTranslator(W1RadioType.class);
		retMap.put(PropertiesIntallProtocolEnumSupercomW2L.RADIO_TYPE.name(),translatorRadioType.getString(W1RadioType.LORA));
		Translator translatorLoraEUI = translatorFactory.getTranslator(LoraModuleEui.class);
		retMap.put("RADIO_ROW-1-0", translatorLoraEUI.getString("key.lora_dev_eui"));
		retMap.put("RADIO_ROW-2-0", translatorLoraEUI.getString("key.lora_join_eui"));
		retMap.put("RADIO_ROW-3-0", translatorLoraEUI.getString("key.lora_wan_class"));
		retMap.put("RADIO_ROW-3-1", "A");//Just do by default. 
		
		Translator translatorLoraParam = translatorFactory.getTranslator(LoraModuleParameters.class);
		retMap.put("RADIO_ROW-4-0", translatorLoraParam.getString("key.confirmmode"));
		retMap.put("RADIO_ROW-5-0", translatorLoraParam.getString("key.automatic_rtc"));
		retMap.put("RADIO_ROW-6-0", translatorLoraParam.getString("key.rejoinInterval"));
		
		
		// ZERO_FLOW and LEAKAGE have a null record id in the enum, so no decoded record ever fills
		// them; they are set only here.
		retMap.put(PropertiesIntallProtocolEnumSupercomW2L.ZERO_FLOW.name(), "Str_Enabled");
		retMap.put(PropertiesIntallProtocolEnumSupercomW2L.LEAKAGE.name(), "Str_Enabled");
		// Writes into the caller's properties and overwrites any keys with the same name.
		allProp.putAll(retMap);
	}
	@Override
	public Map<String, String> processOnePageRecords(IMbusRecord mr, Properties allProp) {
		// The enum call also stores the translator factory, and allProp if it is non-null, in
		// static fields that its error-list processing reads. A record key matching several
		// constants returns all their entries merged.
		Map<String, String> mapRecord = PropertiesIntallProtocolEnumSupercomW2L.processParameterByRecord(mr, translatorFactory, allProp);
		// This map is never cleared within this class, so entries from earlier records persist
		// across calls.
		deviceProperties.putAll(mapRecord);
		return mapRecord;
	}
	@Override
	public String getSubTitle() {
		// For example, a W2 connection yields "Supercom W2-L".
		return getModelNumber()+"-L";
	}

	@Override
	public String getModelNumber() {
		String model ="W1";
		if(dataConn instanceof SupercomW2LDataConnection) {
			model = "W2";
		}
		return "Supercom "+model;
	}
}
