/*
 * Builds a LoRa parameters panel from an FXML layout, holding a confirm-mode choice box and
 * checkboxes for automatic RTC synchronisation and join-at-SF12, each with its own label. Each
 * constructor first tries to obtain a translator, either from the OSGi service found through
 * FxUtils or from the factory passed in. It then loads the layout, handing over the translator's
 * current bundle when there is one. Loading injects the @FXML fields and runs initialize, which
 * writes the label texts and the group box title. With no translator, every label shows its raw
 * key, such as key.confirmmode. Callers reach the controls through the getters.
 */
package com.prividex.fxcomponents.lora.parameters;

import com.prividex.fxcomponents.GroupBox;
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

@TranslationKey(value = LoraModuleParameters.FxmlRelativeFileName)
public class LoraModuleParameters extends VBox implements LoraParameters {

	/***********************************************************************************************************************/

	static final String FxmlRelativeFileName = "com/prividex/fxcomponents/lora/views/LoraModuleParameters.fxml";
	/**
	 * Slash-prefixed form of the path, e.g.
	 * "/com/prividex/fxcomponents/lora/views/LoraModuleParameters.fxml", passed to
	 * FxUtils.loadFxml; the class annotation uses the form without the slash.
	 */
	static final String FxmlFileName = "/".concat(LoraModuleParameters.FxmlRelativeFileName);

	/**********************************************Keys for translation**************************************************************/
	@TranslationKey(value = "Parameters")
	private static final String KEY_PARAMETERS = "key.parameters";
	/**
	 * Each key string is what the translator looks up, and the annotation value is its default
	 * text; with no translator the key itself is shown as the label.
	 */
	@TranslationKey(value = "Confirm mode")
	private static final String KEY_CONFIRM_MODE = "key.confirmmode";
	@TranslationKey(value = "Automatic RTC synchronisation")
	private static final String AUTOMATIC_RTC = "key.automatic_rtc";
	/**
	 * setLabels sends this key to setDataratelabel, so it ends up on lbDatarate, the label of the
	 * join-at-SF12 checkbox.
	 */
	@TranslationKey(value = "Join only at SF12")
	private static final String KEY_DATARATE = "key.datarate";

	/**********************************************NodeVariables**************************************************************/
	// Fields
	@FXML
	private GroupBox gbParameters;

	/**
	 * Injected from the layout; getCbConfirmMode hands it out as a raw ChoiceBox, so callers get
	 * its items back as Object rather than IntegerValueEnum.
	 */
	@FXML
	private ChoiceBox<IntegerValueEnum> cbConfirmMode;
	@FXML
	private CheckBox cbDatarate;
	@FXML
	private CheckBox cbAutomaticRtc;

	/**
	 * These labels are written only by setLabels and the three label setters below.
	 */
	@FXML
	private Label lbConfirmMode;
	@FXML
	private Label lbDatarate;
	@FXML
	private Label lbAutomaticRtc;

	/****************************************Other Variables******************************************************************/
	// Fields
	private Translator translator;

	/**********************************************Constructor**************************************************************/
	public LoraModuleParameters() {
		// check if component is running in a OSGI container and we can use the
		// translator service
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		// if OSGI service is found get the translator from the factory
		if (translatorFactory != null) {
			this.translator =  translatorFactory.getTranslator(LoraModuleParameters.class);
		}

		// Load the FXML file with or without translator
		if (this.translator != null)
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleParameters.class, this, this.translator.getCurrentBundle());
		else
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleParameters.class);
	}

	/**
	 * Works like the no-argument constructor but takes the factory from the caller and skips the
	 * OSGi lookup; passing null gives an untranslated panel.
	 */
	public LoraModuleParameters(TranslatorFactoryService translatorFactory) {

		// if OSGI service is found get the translator from the factory
		if (translatorFactory != null) {
			this.translator =  translatorFactory.getTranslator(LoraModuleParameters.class);
		}

		// Load the FXML file with or without translator
		if (this.translator != null)
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleParameters.class, this, this.translator.getCurrentBundle());
		else
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleParameters.class);
	}

	// The FXML element which is called when the FXML object is created
	@FXML
	public void initialize() {
		this.setLabels();
		// The title falls back to key.parameters when there is no translator.
		this.gbParameters.setLabel(this.translator != null ? this.translator.getString(KEY_PARAMETERS) : KEY_PARAMETERS);
	}

	/**********************************************Public Methods**************************************************************/

	@Override
	public void setLabels() {
		// Public through LoraParameters, so it can be called again after loading to rewrite all
		// three label texts; each falls back to its key when translator is null.
		this.setConfirmModeLabel(this.translator != null ? this.translator.getString(KEY_CONFIRM_MODE) : KEY_CONFIRM_MODE);
		this.setAutomaticRtcLabel(this.translator != null ? this.translator.getString(AUTOMATIC_RTC) : AUTOMATIC_RTC);
		this.setDataratelabel(this.translator != null ? this.translator.getString(KEY_DATARATE) : KEY_DATARATE);
	}

	/**********************************************Getters**************************************************************/
	public CheckBox getCbDatarate() {
		return this.cbDatarate;
	}

	public CheckBox getCbAutomaticRTC() {
		return this.cbAutomaticRtc;
	}

	/**
	 * The raw return type matches LoraParameters, and the annotation silences the raw-type
	 * warning.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public ChoiceBox getCbConfirmMode() {
		return this.cbConfirmMode;
	}

	/**********************************************Setters**************************************************************/

	public void setConfirmModeLabel(String confirmModeText) {
		// Plain text overwrite; a later setLabels call replaces whatever was set here.
		this.lbConfirmMode.setText(confirmModeText);
	}

	public void setAutomaticRtcLabel(String automaticRtcText) {
		this.lbAutomaticRtc.setText(automaticRtcText);
	}

	public void setDataratelabel(String datarateText) {
		this.lbDatarate.setText(datarateText);
	}

}
