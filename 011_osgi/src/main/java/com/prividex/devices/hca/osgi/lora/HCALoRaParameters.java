/*
 * A JavaFX pane that shows the LoRaWAN parameter editor for HCA devices as one screen of device
 * content. On activation it gets a translator and loads its FXML layout with the translated
 * bundle. Because initialize is marked @FXML, it runs after the loader has injected the fields. It
 * then builds an HCALoraParametersController from the injected services and attaches it to the
 * embedded parameters UI. getName, getContent and getWeight describe the screen to its host.
 */
package com.prividex.devices.hca.osgi.lora;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fxcomponents.lora.LoraParametersUIImpl;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.screen.DeviceContent;
import com.prividex.superprog.license.SuperProgLicense;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/devices/hca/osgi/lora/views/HCALoRaParameters.fxml")
@SuppressWarnings("deprecation")
@Component(immediate=true, enabled=false, name="HCALoRaParameters")
public class HCALoRaParameters extends AnchorPane implements DeviceContent {

	protected final static Logger LOG = LoggerFactory.getLogger(HCALoRaParameters.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HCADataConnection myConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgLicense myLicense;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	FxUnitService unitService;


	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	DatasetService<?> datasetService;

	Translator translator = null;



	@Activate
	public void activate(ComponentContext context) {
		// The translator must be set before loading, because the FXML is loaded with its current
		// bundle and getName reads it.
		translator = translatorFactory.getTranslator(HCALoRaParameters.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML BorderPane loraParametersPane;
	@FXML LoraParametersUIImpl<HCALoraParametersController> loraParametersUI;

	@FXML
	public void initialize() {
		LOG.info("Initializing HCA Lora parameters");
		// All services passed here are mandatory static references, so they are already bound
		// before activate triggers the FXML load.
		HCALoraParametersController c = new HCALoraParametersController(myConn, myLicense, translatorFactory, unitService, datasetService);
		loraParametersUI.setController(c);
	}

	@TranslationKey(value="LoRaWAN")
	static final String KEY_LORA_PARAMETERS = "key.loraParamaters";

	@Override
	public String getName() {
		// Before activation the translator is null, so the name falls back to the literal LoRaWAN.
		return translator != null ? translator.getString(KEY_LORA_PARAMETERS) : "LoRaWAN";
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		return 3000;
	}

}
