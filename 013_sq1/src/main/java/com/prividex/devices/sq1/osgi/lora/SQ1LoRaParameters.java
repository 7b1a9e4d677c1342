/*
 * Provides the LoRaWAN tab of the SQ1 device screen as a JavaFX AnchorPane registered as an OSGi
 * DeviceContent component. On activation it obtains a translator and loads its FXML view with that
 * translator's current bundle. The FXML initialize hook then builds an SQ1LoraParametersController
 * from the injected connection, license and services, and attaches it to the embedded
 * loraParametersUI. getContent returns the pane itself, and getName returns the translated tab
 * title.
 */
package com.prividex.devices.sq1.osgi.lora;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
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

@TranslationKey(value = "com/prividex/devices/sq1/osgi/lora/views/SQ1LoRaParameters.fxml")
@Component(service = {DeviceContent.class, SQ1LoRaParameters.class}, immediate = true, enabled = true, name="SQ1LoRaParameters")
public class SQ1LoRaParameters extends AnchorPane implements DeviceContent {

	protected static final Logger LOG = LoggerFactory.getLogger(SQ1LoRaParameters.class);

	// All references are mandatory and static, so they are bound before activate and initialize
	// run, and both of those methods read them.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgLicense myLicense;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	DatasetService<?> datasetService;
	
	// Stays null until activate runs, which is why getName checks it.
	Translator translator = null; 

//FXML
	@FXML
	BorderPane loraParametersPane;
	
	@FXML
	LoraParametersUIImpl<SQ1LoraParametersController> loraParametersUI;
	
	//Translation keys
	@TranslationKey(value="LoRaWAN")
	final static String KEY_LORA_PARAMETERS = "key.loraParamaters";
//-----------------------------------------------
	
	@Activate
	public void activate(ComponentContext context) {
		// The translator has to exist before loading, because the FXML is loaded with its current
		// bundle.
		translator = translatorFactory.getTranslator(SQ1LoRaParameters.class);
		FxUtils.loadFxml(this,translator.getCurrentBundle());
	}
	
	// Invoked by the FXML loader once the @FXML fields are injected, so loraParametersUI is filled
	// here; each load builds a fresh controller.
	@FXML
	public void initialize()  {
		LOG.info("Initializing SQ1 Lora parameters");
		SQ1LoraParametersController  c =  new SQ1LoraParametersController(myConn,myLicense,translatorFactory,unitService, datasetService);
		loraParametersUI.setController(c);
	}
	
	@Override
	public String getName() {
		// Before activation no translator exists, so this returns the literal that also serves as
		// the key's default text.
		return  (translator!=null) ? translator.getString(KEY_LORA_PARAMETERS) : "LoRaWAN";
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
