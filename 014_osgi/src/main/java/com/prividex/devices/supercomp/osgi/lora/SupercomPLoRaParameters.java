/*
 * Builds the JavaFX pane that shows LoRa parameters for a SupercomP device and offers it as device
 * content. Once every service reference is bound, activate gets a translator and loads the FXML
 * layout with its resource bundle. The FXML loader then calls initialize, which assembles the LoRa
 * parameter UI from its EUI, key, parameter, interval and status sections. It also wires in a
 * controller built from the injected services.
 */
package com.prividex.devices.supercomp.osgi.lora;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fxcomponents.lora.LoraParametersUIImpl;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.eui.LoraModuleEui;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.parameters.keys.LoraModuleKeys;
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

@Component(immediate = true)
@TranslationKey("com/prividex/devices/supercomp/osgi/lora/views/SupercomPLoRaParameters.fxml")
public class SupercomPLoRaParameters extends AnchorPane implements DeviceContent {

	protected static final Logger LOG = LoggerFactory.getLogger(SupercomPLoRaParameters.class);

	/**
	 * Mandatory static references: the component is not activated until all of them are bound, and
	 * it is reactivated if any of them changes.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomPDataConnection myConn;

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

	/**
	 * Stays null until activate runs, so getName has to check it.
	 */
	Translator translator = null;

	@FXML
	BorderPane loraParametersPane;

	/**
	 * Whatever the FXML injects here is replaced in initialize by a newly built instance.
	 */
	@FXML
	LoraParametersUIImpl<SupercomPLoraParametersController> loraParametersUI;

	/**
	 * The annotation gives the default text for the translation key.
	 */
	@TranslationKey("LoRa")
	final static String KEY_LORA_PARAMETERS = "key.loraParamaters";

	@Activate
	public void activate(ComponentContext context) {

		// The translator must exist before loading, because its current bundle resolves the FXML's
		// translated texts.
		translator = translatorFactory.getTranslator(SupercomPLoRaParameters.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {

		LOG.info("Initializing SupercomP Lora parameters");

		// setup UI
			LoraEui eui = new LoraModuleEui(translatorFactory);
			LoraKeys keys = new LoraModuleKeys(translatorFactory);
			// The parameter and status sections are SupercomP-specific, while the EUI, key and
			// interval sections are shared module implementations.
			LoraParameters param = new SupercomPModuleParameters(translatorFactory);
			LoraTransmissionIntervals ti = new LoraModuleTransmissionIntervals(translatorFactory);
			LoraStatus st = new SupercomPModuleStatus(translatorFactory);
			loraParametersUI = new LoraParametersUIImpl(translatorFactory, eui, keys, param, ti, st);

			// The controller receives the bound references, which are non-null because they are
			// mandatory and static.
			SupercomPLoraParametersController c = new SupercomPLoraParametersController(myConn, myLicense, translatorFactory, unitService, datasetService);

		loraParametersUI.setController(c);
		// The UI is only visible after it is placed in the center of the injected pane.
		loraParametersPane.setCenter(loraParametersUI);
	}

	/* (non-Javadoc)
	 * @see com.prividex.prog000.device.screen.DeviceContent#getName()
	 */
	@Override
	public String getName() {
		// If called before activation, this returns the literal label instead of the translated
		// name.
		return this.translator != null ? this.translator.getString(KEY_LORA_PARAMETERS)
				: "LoRa";
	}

	@Override
	public Node getContent() {
		// The component is itself the pane, so it is its own content.
		return this;
	}

	@Override
	public int getWeight() {
		return 3000;
	}
}
