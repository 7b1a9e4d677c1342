/*
 * Shows the LoRa module parameter controls (confirm mode, join-at-SF12 and automatic RTC check
 * boxes, join intervals, time zone) as a VBox built from an FXML view. Either constructor first
 * resolves a Translator and then loads the FXML with the translator's current bundle, or without a
 * bundle when none is found. Loading injects the @FXML controls, and JavaFX then calls initialize,
 * which writes the label texts. Without a translator, each label it sets shows its raw key.
 * Callers read and write the controls through the getters.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonTimeZoneSpinner;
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

@TranslationKey(Sc5LoraModuleParameters.FxmlRelativeFileName)
public class Sc5LoraModuleParameters extends VBox implements LoraParameters {

	/**
	 * The relative path doubles as the class's translation key; FxmlFileName adds a leading '/' to
	 * form the path handed to loadFxml.
	 */
	static final String FxmlRelativeFileName = "com/prividex/fuji/osgi/hwmodule/supercal5/lora/views/Sc5LoraModuleParameters.fxml";
	static final String FxmlFileName = "/" + FxmlRelativeFileName;
	
	@TranslationKey("Parameters")
	private static final String KEY_PARAMETERS = "key.parameters";
	
	@TranslationKey("Confirm mode")
	private static final String KEY_CONFIRM_MODE = "key.confirmmode";
	
	@TranslationKey("Automatic RTC sync")
	private static final String AUTOMATIC_RTC = "key.automatic_rtc";
	
	/**
	 * The key name says datarate, but its default text is the SF12 join option labelled next to
	 * cbDatarate.
	 */
	@TranslationKey("Join only at SF12")
	private static final String KEY_DATARATE = "key.datarate";

	@TranslationKey("Join Interval")
    private static final String KEY_JOIN_INTERVAL = "key.joininterval";

    @TranslationKey("Delayed Join Interval")
    private static final String KEY_DELAYED_JOIN_INTERVAL = "key.delayedjoininterval";

    @TranslationKey("Time Zone")
    private static final String KEY_TIME_ZONE = "key.timezone";

	@FXML
	private GroupBox gbParameters;
	
	@FXML
	private ChoiceBox<IntegerValueEnum> cbConfirmMode;
	
	@FXML
	private CheckBox cbDatarate;
	
	@FXML
	private CheckBox cbAutomaticRtc;
	
	@FXML
	private Label lbConfirmMode;

	@FXML
	private Label lbPrivateNetwork;
	
	@FXML
	private Label lbDatarate;

	@FXML
	private Label lbAutomaticRtc;
	
    @FXML
    private Label lbDelayedJoinInterval;
    
    @FXML
    private Label lbTimeZone;
    
	@FXML
	private QuantifiedInteger tfDelayedJoinInterval;
	
    @FXML
    private QuantifiedInteger tfJoinInterval;
	
    @FXML
    private SonTimeZoneSpinner qtTimeZone;

	/**
	 * Stays null when no translator factory or translator is available; every label lookup checks
	 * for that.
	 */
	private Translator translator;
	
	public Sc5LoraModuleParameters() {
		// The no-argument form looks up the translator service from this node via FxUtils.
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		if (translatorFactory != null) {
			translator = translatorFactory.getTranslator(Sc5LoraModuleParameters.class);
		}
		
		if (translator != null) {
			// The translator must be resolved before this call, because initialize, which reads
			// it, is triggered by loading.
			FxUtils.loadFxml(this ,FxmlFileName, Sc5LoraModuleParameters.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this ,FxmlFileName, Sc5LoraModuleParameters.class);
		}
	}

	/**
	 * Takes the factory directly; Sc5LoraParametersCfgUI builds this view through this
	 * constructor. A null factory leaves the labels as raw keys.
	 */
	public Sc5LoraModuleParameters(TranslatorFactoryService translatorFactory) {
		if (translatorFactory != null) {
			translator = translatorFactory.getTranslator(Sc5LoraModuleParameters.class);
		}

		if (translator != null) {
			FxUtils.loadFxml(this ,FxmlFileName, Sc5LoraModuleParameters.class, this, translator.getCurrentBundle());
		} else {
			FxUtils.loadFxml(this ,FxmlFileName, Sc5LoraModuleParameters.class);
		}
	}


	@SuppressWarnings("unchecked")
	@FXML
	public void initialize() {
		// Labels are set here rather than in a constructor because the @FXML fields are only
		// injected by this point.
		setLabels();

		gbParameters.setLabel(translator != null ? translator.getString(KEY_PARAMETERS) : KEY_PARAMETERS);
	}

	
	/**
	 * Public so the five label texts can be rewritten later; for example, with no translator
	 * lbConfirmMode shows key.confirmmode.
	 */
	public void setLabels() {
		setConfirmModeLabel(translator != null ? translator.getString(KEY_CONFIRM_MODE) : KEY_CONFIRM_MODE);
		setAutomaticRtcLabel(translator != null ? translator.getString(AUTOMATIC_RTC) : AUTOMATIC_RTC);
		setDataratelabel(translator != null ? translator.getString(KEY_DATARATE) : KEY_DATARATE);
        setDelayedJoinIntervalLabel(translator != null ? translator.getString(KEY_DELAYED_JOIN_INTERVAL) : KEY_DELAYED_JOIN_INTERVAL);
        setTimeZoneLabel(translator != null ? translator.getString(KEY_TIME_ZONE) : KEY_TIME_ZONE);
		
	}

	public CheckBox getCbDatarate() {
		return cbDatarate;
	}
	
	public CheckBox getCbAutomaticRTC() {
	    return cbAutomaticRtc;
    }

	public QuantifiedInteger getDelayedJoinInterval() {
        return tfDelayedJoinInterval;
    }

    public QuantifiedInteger getJoinInterval() {
        return tfJoinInterval;
    }

    public SonTimeZoneSpinner getTimeZone() {
        return qtTimeZone;
    }

    /**
     * Returned as a raw ChoiceBox, though the field holds IntegerValueEnum items.
     */
    public ChoiceBox getCbConfirmMode() {
		return cbConfirmMode;
	}
	
	public void setConfirmModeLabel(String confirmModeText) {
		lbConfirmMode.setText(confirmModeText);
	}

	public void setAutomaticRtcLabel(String overTheAirActivationText) {
		lbAutomaticRtc.setText(overTheAirActivationText);
	}

	public void setDataratelabel(String linkCheckText) {
		lbDatarate.setText(linkCheckText);
	}
	
    public void setDelayedJoinIntervalLabel(String delayedJoinIntervalText) {
        lbDelayedJoinInterval.setText(delayedJoinIntervalText);
    }
	
    public void setTimeZoneLabel(String timezoneLabel) {
        lbTimeZone.setText(timezoneLabel);
    }
}
