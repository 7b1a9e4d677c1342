/*
 * Builds this device's LoRa module parameters panel from an FXML view and hands its input controls
 * to callers that read and write module settings. Each constructor obtains a translator first. It
 * then loads the FXML, passing the translator's current bundle when one exists. The loader's
 * initialize hook then calls setLabels to fill the captions. Because setLabels reads the
 * translator field, the translator must be assigned before loading; without one, every caption
 * shows its raw key.
 */
package com.prividex.devices.supercomp.osgi.lora;

import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.IntegerValueEnum;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

@TranslationKey(value = SupercomPModuleParameters.FxmlRelativeFileName)
public class SupercomPModuleParameters extends VBox implements LoraParameters {
	/**
	 * Relative form is referenced by the class annotation, while FxmlFileName prefixes a slash,
	 * giving "/com/prividex/devices/supercomp/osgi/lora/views/LoraModuleParameters.fxml" for
	 * loading.
	 */
	static final String FxmlRelativeFileName = "com/prividex/devices/supercomp/osgi/lora/views/LoraModuleParameters.fxml";
	static final String FxmlFileName = "/".concat(FxmlRelativeFileName);

	@TranslationKey("Parameters")
	private static final String KEY_PARAMETERS = "key.parameters";
	@TranslationKey("Confirm mode")
	private static final String KEY_CONFIRM_MODE = "key.confirmmode";

	@TranslationKey("Private network")
	private static final String KEY_PRIVATE_NETWORK = "key.privatenetwork";
	@TranslationKey("Over the air activation")
	private static final String KEY_OTAA = "key.otaa";
	@TranslationKey("Adaptive data rate")
	private static final String KEY_ADT = "key.adr";
	@TranslationKey("Join Interval")
	private static final String KEY_JOIN_INTERVAl = "key.joininterval";
	@TranslationKey("Automatic RTC sync.")
	private static final String AUTOMATIC_RTC = "key.automatic_rtc";

	/**
	 * These fields are injected by the FXML loader from matching fx:id entries in the view and
	 * stay null until loading has finished.
	 */
	@FXML
	private GroupBox gbParameters;
	@FXML
	private ChoiceBox<IntegerValueEnum> cbConfirmMode;

	@FXML
	private CheckBox cbOtaa;
	@FXML
	private CheckBox cbAdr;
	@FXML
	private CheckBox cbAutomaticRtc;

	@FXML
	private QuantifiedInteger tfJoinInterval;

	@FXML
	private Label lbConfirmMode;

	@FXML
	private Label lbOtaa;
	@FXML
	private Label lbAdr;
	@FXML
	private Label lbAutomaticRtc;

	/**
	 * Null when no factory or translator is found; each caption lookup checks it and falls back to
	 * the key string itself.
	 */
	private Translator translator;

	/**
	 * Resolves the translator before loadFxml because loading triggers initialize, which reads the
	 * translator to set the captions.
	 */
	public SupercomPModuleParameters() {
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		if (translatorFactory != null) {
			translator = translatorFactory.getTranslator(SupercomPModuleParameters.class);
		}
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleParameters.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleParameters.class);
		}
	}

	/**
	 * Same sequence as the no-argument constructor, but the caller supplies the factory; a null
	 * factory yields a view captioned with raw keys.
	 */
	public SupercomPModuleParameters(TranslatorFactoryService translatorFactory) {
		if (translatorFactory != null) {
			this.translator = translatorFactory.getTranslator(SupercomPModuleParameters.class);
		}
		if (this.translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleParameters.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, SupercomPModuleParameters.class);
		}
	}

	@FXML
	public void initialize() {
		setLabels();
	}

	/**
	 * Can be called again at any time to rewrite all five captions from the translator's current
	 * strings; with no translator, for example, the confirm mode label reads "key.confirmmode".
	 */
	public void setLabels() {
		setConfirmModeLabel(translator != null ? translator.getString(KEY_CONFIRM_MODE) : KEY_CONFIRM_MODE);

		setOTALabel(translator != null ? translator.getString(KEY_OTAA) : KEY_OTAA);
		setAdaptiveDataRateLabel(translator != null ? translator.getString(KEY_ADT) : KEY_ADT);

		setAutomaticRtcLabel(
				translator != null ? translator.getString(AUTOMATIC_RTC) : AUTOMATIC_RTC);
		gbParameters.setLabel(translator != null ? translator.getString(KEY_PARAMETERS) : KEY_PARAMETERS);
	}

	public CheckBox getCbAdr() {
		return cbAdr;
	}

	public CheckBox getCbOtaa() {
		return cbOtaa;
	}

	public CheckBox getCbAutomaticRTC() {
		return cbAutomaticRtc;
	}

	/**
	 * Returned as a raw ChoiceBox, although the injected field holds IntegerValueEnum items.
	 */
	public ChoiceBox getCbConfirmMode() {
		return cbConfirmMode;
	}

	public QuantifiedInteger getJoinInterval() {
		return tfJoinInterval;
	}

	public void setConfirmModeLabel(String confirmModeText) {
		lbConfirmMode.setText(confirmModeText);
	}

	public void setOTALabel(String overTheAirActivationText) {
		lbOtaa.setText(overTheAirActivationText);
	}

	private void setAutomaticRtcLabel(String label){
		lbAutomaticRtc.setText(label);
	}

	public void setAdaptiveDataRateLabel(String adaptiveDataRatelabel) {
		lbAdr.setText(adaptiveDataRatelabel);
	}
}
