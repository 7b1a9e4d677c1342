/*
 * A JavaFX pane, registered as device content, that hosts the W2 LoRaWAN parameter editor.
 * Activation builds a translator and loads the FXML into this pane with that translator's bundle,
 * which fills loraParametersPane and loraParametersUI. The @FXML initialize hook then builds a
 * WxLoraParametersController from the injected connection, license, translator factory, unit
 * service and dataset service, and attaches it to the editor. The pane returns itself as its
 * content, a translated name and a fixed weight.
 */
package com.prividex.devices.supercomw1.osgi.lora;

import com.prividex.devices.supercomw1.osgi.mbusdata.W2DataConnection;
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

@TranslationKey("com/prividex/devices/supercomw1/osgi/lora/views/WxLoRaParameters.fxml")
@Component(service = { DeviceContent.class, WxLoRaParameters.class }, immediate = true, enabled = true, name = "WxLoRaParameters")
public class WxLoRaParameters extends AnchorPane implements DeviceContent {

    
    protected static final Logger LOG = LoggerFactory.getLogger(WxLoRaParameters.class);
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private W2DataConnection myConn;
    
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
    
    Translator translator = null;
    
    @FXML
    BorderPane loraParametersPane;
    
    @FXML
    LoraParametersUIImpl<WxLoraParametersController> loraParametersUI;
    
    @TranslationKey("LoRaWAN")
    static final String KEY_LORA_PARAMETERS = "key.loraParamaters";
    
    @Activate
    public void activate(ComponentContext context) {

	// The translator must exist before loading, because its current bundle supplies the FXML's
	// translated text.
	translator = translatorFactory.getTranslator(WxLoRaParameters.class);
	FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {
	LOG.info("Initializing supercomw1 Lora parameters");
	// The controller takes the injected references, which Declarative Services sets before
	// activate runs the FXML load.
	WxLoraParametersController c = new WxLoraParametersController(myConn, myLicense, translatorFactory, unitService, datasetService);
	loraParametersUI.setController(c);
    }
    
    public WxLoRaParameters() {
    
    }
    
    @Override
    public String getName() {
        // Before activation the translator is still null, so the literal "LoRaWAN" is returned,
        // the same text as the key's default.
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
