/*
 * Builds a horizontal panel of labelled LoRaWAN identity fields (device EUI, join EUI, a fixed
 * class value and a platform-version field) from an FXML layout. Both constructors pick a
 * translator when a factory is available and load the FXML with its current bundle, or without a
 * bundle otherwise. After the FXML loader injects the annotated controls, initialize fills every
 * label, shows class A and hides the platform-version row. Callers reach the controls through the
 * getters, and the label column's width is exposed so another panel can align its labels to it.
 */
package com.prividex.fxcomponents.lora.eui;

import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonEui64Field;
import com.prividex.fxcomponents.SonLoraPlatformVersionField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * 
 * LoRaWAN UI implementation
 */
@TranslationKey(LoraModuleEui.FxmlRelativeFileName)
public class LoraModuleEui extends HBox implements LoraEui{

	static final String FxmlRelativeFileName = "com/prividex/fxcomponents/lora/views/LoraModuleEui.fxml";
	static final String FxmlFileName = "/" + FxmlRelativeFileName;
	
	/**
	 * Each annotation value is the default wording, while the constant is the key looked up in the
	 * translator; without a translator the key itself becomes the label text.
	 */
	@TranslationKey("LoRaWAN device EUI")
	private static final String KEY_LORA_DEV_EUI = "key.lora_dev_eui";

	@TranslationKey("LoRaWAN join EUI")
	private static final String KEY_LORA_JOIN_EUI = "key.lora_join_eui";

	@TranslationKey("LoRaWAN platform version")
	private static final String KEY_LORA_PLATFORM = "key.lora_platform_version_eui";

	@TranslationKey("LoRaWAN class")
	private static final String KEY_LORA_CLASS = "key.lora_wan_class";
	
	@FXML
	private SonEui64Field qtLoraDeviceEui;
	@FXML
	private SonEui64Field qtLoraJoinEui;
	@FXML
	private QuantifiedText qtLoraClass;

	@FXML
	private SonLoraPlatformVersionField qtLoraPlatformVersion;

	@FXML
	private Label lbLoraDevEUI;
	@FXML
	private Label lbLoraJoinEUI;
	@FXML
	private Label lbLoraClass;
	@FXML
	private Label lbLoraPlatformVersion;
	
	@FXML
	private VBox vbEuiLabel;
	
	private Translator translator;

	/**
	 * Creates a new class instance for Lora EUI UI.
	 */
	public LoraModuleEui() {
		super();
		// The service is looked up from this node itself and may be null, in which case translator
		// stays null.
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		if( translatorFactory != null) {
			translator = translatorFactory.getTranslator(LoraModuleEui.class);
		}
		// Loading must come after the translator lookup, because initialize reads translator when
		// the FXML controls are injected.
		if(translator != null ) {
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleEui.class, this, translator.getCurrentBundle());
		}else {
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleEui.class);
		}
	}

	/**
	 * 
	 * Creates a new instance of LoRa EUI UI.
	 * 
	 * @param translatorFactory translation factory service
	 */
	public LoraModuleEui(TranslatorFactoryService translatorFactory) {
		// Same as the no-argument constructor, except the caller supplies the factory instead of
		// it being looked up from this node.
		super();
		if( translatorFactory != null) {
			translator = translatorFactory.getTranslator(LoraModuleEui.class);
		}
		if( translator != null) {
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleEui.class, this, translator.getCurrentBundle());	
		}else {
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleEui.class);
		}
	}
	
	@FXML
	public void initialize() {
		qtLoraClass.setValue("A"); //the LoRaWAN class is always shown as class A
		lbLoraClass.setText(translator != null? translator.getString(KEY_LORA_CLASS) : KEY_LORA_CLASS);
		setLoraDeviceEUILabel(translator != null? translator.getString(KEY_LORA_DEV_EUI) : KEY_LORA_DEV_EUI);
		setLoraJoinEUILabel(translator != null? translator.getString(KEY_LORA_JOIN_EUI) : KEY_LORA_JOIN_EUI);
		setLoraPlatformVersionLabel(translator != null? translator.getString(KEY_LORA_PLATFORM) : KEY_LORA_PLATFORM);
		
		// The platform-version field and its label start hidden, so a caller that has a version
		// value must make both visible through their getters.
		getLoraPlatformVersion().setVisible(false);
		getLoraPlatformVersionLabel().setVisible(false);
		
		//Enable special operation copy on eui64 fields
		getLoraJoinEUI().addSpecialCopyOption();
		getLoraDevEUI().addSpecialCopyOption();
	}
	
	@Override
	public SonEui64Field getLoraDevEUI() {
		return qtLoraDeviceEui;
	}

	@Override
	public SonEui64Field getLoraJoinEUI() {
		return qtLoraJoinEui;
	}

	@Override
	public void setLoraDeviceEUILabel(String loraDeviceEUIText) {
		lbLoraDevEUI.setText(loraDeviceEUIText);
	}

	@Override
	public void setLoraJoinEUILabel(String loraJoinEUIText) {
		lbLoraJoinEUI.setText(loraJoinEUIText);
	}

	@Override
	public SonLoraPlatformVersionField getLoraPlatformVersion() {
		return qtLoraPlatformVersion;
	}

	@Override
	public void setLoraPlatformVersionLabel(String loraPlatformVersion) {
		lbLoraPlatformVersion.setText(loraPlatformVersion);	
	}

	@Override
	public Label getLoraPlatformVersionLabel() {
		return lbLoraPlatformVersion;
	}

	@Override
	public ReadOnlyDoubleProperty getFirstColumnWidth() {
		// The width follows the VBox holding the EUI labels; LoraParametersUIImpl passes it to
		// LoraKeys.setLabelWidthProperty so both label columns line up.
		return vbEuiLabel.widthProperty();
	}
}
