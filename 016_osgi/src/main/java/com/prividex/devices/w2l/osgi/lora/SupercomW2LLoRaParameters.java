/*
 * Publishes a JavaFX pane as an OSGi device screen that shows the device's LoRaWAN settings.
 * Declarative Services injects the connection, license, translation, unit and dataset services,
 * then calls activate, which loads the FXML layout with the translator's bundle. The @FXML
 * initialize hook then builds the shared LoRa parameters view from its EUI, keys, device-specific
 * parameters, intervals and status parts. It attaches a SupercomW2LLoraParametersController built
 * from the injected services and registers the pane with the data connection. The DeviceContent
 * methods supply the tab title, the pane itself as content, and a fixed weight.
 */
package com.prividex.devices.w2l.osgi.lora;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fxcomponents.lora.LoraParametersUIImpl;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.eui.LoraModuleEui;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.parameters.keys.LoraModuleKeys;
import com.prividex.fxcomponents.lora.status.LoraModuleStatus;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraModuleTransmissionIntervals;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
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

@TranslationKey("com/prividex/devices/w2l/osgi/lora/views/SupercomW2LLoRaParameters.fxml")
@Component(service = { DeviceContent.class, SupercomW2LLoRaParameters.class }, immediate = true, enabled = true, name = "SupercomW2LLoRaParameters")
public class SupercomW2LLoRaParameters extends AnchorPane implements DeviceContent {

	protected static final Logger LOG = LoggerFactory.getLogger(SupercomW2LLoRaParameters.class);

	// All references are mandatory and static, so the component is activated only once every
	// service below is bound, and initialize can use them without null checks.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomWXLDataConnection myConn;
	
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
	LoraParametersUIImpl<SupercomW2LLoraParametersController> loraParametersUI;

	// The annotation holds the default text for this key, and getName returns the same literal
	// when no translator is set.
	@TranslationKey("LoRaWAN")
	static final String KEY_LORA_PARAMETERS = "key.loraParamaters";

	public SupercomW2LLoRaParameters() {
		// mandatory no-args ctor for OSGi
	}

	@Activate
	public void activate(final ComponentContext ctx) {
		// A translator scoped to this class supplies the resource bundle that resolves the
		// translated texts of the FXML layout.
		Translator translator = this.translatorFactory.getTranslator(SupercomW2LLoRaParameters.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		// Runs as the FXML initialize hook after loading, so loraParametersPane is already
		// injected when the view is assembled here.
		LOG.info("Initializing W2L Lora parameters");
		LoraEui eui = new LoraModuleEui(translatorFactory);
		LoraKeys keys = new LoraModuleKeys(translatorFactory);
		// The parameters part is the only device-specific piece; the EUI, keys, intervals and
		// status parts are the shared LoRa module views.
		LoraParameters param = new SupercomW2LModuleParameters(translatorFactory);
		LoraTransmissionIntervals ti = new LoraModuleTransmissionIntervals(translatorFactory);
		LoraStatus st = new LoraModuleStatus(translatorFactory);
		this.loraParametersUI = new LoraParametersUIImpl<SupercomW2LLoraParametersController>(translatorFactory, eui, keys, param,
				ti, st);
		// The controller gets the data connection, license and services, which it passes to its
		// LoraParametersControllerImpl base.
		SupercomW2LLoraParametersController c = new SupercomW2LLoraParametersController(
				myConn, 
				myLicense,
				this.translatorFactory, 
				unitService,
				datasetService);
		this.loraParametersUI.setController(c);
		this.loraParametersPane.setCenter(loraParametersUI);
		((LoraModuleStatus) st).setVisible(false);
		((LoraModuleStatus) st).setManaged(false);
		// Registration comes last, after the view and its controller exist.
		myConn.register(this);
	}

	/**
	 * See {@link DeviceContent#getName()}
	 */
	@Override
	public String getName() {
		// Uses the translated title only while a translator is set, otherwise the literal default.
		return (this.translator != null) ? this.translator.getString(KEY_LORA_PARAMETERS) : "LoRaWAN";
	}

	/**
	 * See {@link DeviceContent#getContent()}
	 */
	@Override
	public Node getContent() {
		return this;
	}

	/**
	 * See {@link DeviceContent#getWeight()}
	 */
	@Override
	public int getWeight() {
		return 3000;
	}

}
