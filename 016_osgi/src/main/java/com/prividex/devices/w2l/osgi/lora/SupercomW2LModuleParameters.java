/*
 * A VBox view, loaded from its FXML file, holding the device-specific LoRa parameters: confirm
 * mode, automatic RTC, OTAA, ADR and a join interval. Both constructors load the layout with the
 * class's translated bundle when a translator can be obtained, and without a bundle otherwise. The
 * @FXML initialize then hides the OTAA and ADR rows. The getters expose the controls so
 * SupercomW2LLoraParametersController can wire them to its parameters word.
 */
package com.prividex.devices.w2l.osgi.lora;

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

@TranslationKey("com/prividex/devices/w2l/osgi/lora/views/SupercomW2LModuleParameters.fxml")
public class SupercomW2LModuleParameters extends VBox implements LoraParameters {

	final static String FxmlRelativeFileName = "com/prividex/devices/w2l/osgi/lora/views/SupercomW2LModuleParameters.fxml";
	/**
	 * Absolute resource path, made from the relative name by prefixing a slash.
	 */
	final static String FxmlFileName = "/" + FxmlRelativeFileName;

	// FXML
	@FXML private GroupBox gbParameters;
	@FXML private ChoiceBox<IntegerValueEnum> cbConfirmMode;
	@FXML private CheckBox cbAutomaticRtc;
	@FXML private CheckBox cbOtaa;
	@FXML private CheckBox cbAdr;
	@FXML
	private QuantifiedInteger tfJoinInterval;
	@FXML private Label lbConfirmMode;
	@FXML private Label lbAutomaticRtc;
	@FXML private Label lbOtaa;
	@FXML private Label lbAdr;

	private Translator translator;
	
	public SupercomW2LModuleParameters() {
		// Without an explicit service, the translator factory is looked up from this node; if none
		// is found, the layout loads untranslated.
		final TranslatorFactoryService tfs = FxUtils.getTranslatorService(this);
		if (tfs != null) {
			translator = tfs.getTranslator(SupercomW2LModuleParameters.class);
		}
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, SupercomW2LModuleParameters.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, SupercomW2LModuleParameters.class);
		}
	}

	/**
	 * Loads the same way as the no-argument constructor but with the given factory; a null factory
	 * also gives an untranslated layout.
	 */
	public SupercomW2LModuleParameters(TranslatorFactoryService tf) {
		if (tf != null) {
			translator = tf.getTranslator(SupercomW2LModuleParameters.class);
		}
		if (translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, SupercomW2LModuleParameters.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this, FxmlFileName, SupercomW2LModuleParameters.class);
		}
	}
	
	@FXML
	public void initialize() {
		// The OTAA and ADR rows are hidden and unmanaged so they take no space, yet their
		// checkboxes still exist and the controller still keeps them in step with the parameters
		// word.
		cbOtaa.setVisible(false);
		cbOtaa.setManaged(false);
		lbOtaa.setVisible(false);
		lbOtaa.setManaged(false);
		cbAdr.setVisible(false);
		cbAdr.setManaged(false);
		lbAdr.setVisible(false);
		lbAdr.setManaged(false);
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
	 * Returned as a raw ChoiceBox to match LoraParameters; the controller fills it with
	 * LoRaWanConfirmMode values and a translating converter.
	 */
	@Override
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

	private void setAutomaticRtcLabel(String automaticRTCLabel) {
		lbAutomaticRtc.setText(automaticRTCLabel);
	}

	public void setAdaptiveDataRateLabel(String adaptiveDataRatelabel) {
		lbAdr.setText(adaptiveDataRatelabel);
	}
	
	@Override
	public void setLabels() {

	}

}
