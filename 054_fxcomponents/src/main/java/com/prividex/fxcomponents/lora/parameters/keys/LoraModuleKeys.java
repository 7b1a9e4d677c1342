package com.prividex.fxcomponents.lora.parameters.keys;

import com.prividex.fxcomponents.SonAesKeyField;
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
 * This class holds the endnode specific nodes that are related to the lora keys.<p>
 * On creation of an instance of this class it is possible for the user to hand over a translation service that has a
 * translation for the keys within this class or to create an instance without giving the constructor a translation service.
 * For this case this class will try to find a translation service by itsself via OSGI service discovery.<p>
 *
 * <h1> List of all subnodes </h1><p>
 * <ul>
 * <li> <b> Textfields </b>
 *  	<p>
 *  <ul>
 *  	<li> Network key </li>
 *  	<li> Application key </li>
 *  </ul>
 *  	</p>
 * </ul>
 */
@TranslationKey(value = LoraModuleKeys.FxmlRelativeFileName)
public class LoraModuleKeys extends HBox implements LoraKeys {

	/***********************************************************************************************************************/

	static final String FxmlRelativeFileName = "com/prividex/fxcomponents/lora/views/LoraModuleKeys.fxml";
	/**
	 * Absolute resource path built from the relative name that is used for the translation key.
	 */
	static final String FxmlFileName = "/".concat(LoraModuleKeys.FxmlRelativeFileName);

	/**********************************************Keys for translation**************************************************************/
	@TranslationKey(value = "Network key")
	private static final String KEY_NETWORK_KEY = "key.networkaeskey";
	@TranslationKey(value = "Application key")
	private static final String KEY_APPLICATION_KEY = "key.applicaionaeskey";

	/**********************************************NodeVariables**************************************************************/
	// Fields
	@FXML
	private Label lbNetworkKey;
	@FXML
	private Label lbApplicationKey;

	@FXML
	SonAesKeyField netAesKey;
	@FXML
	SonAesKeyField appAesKey;

	@FXML
	private VBox vbLabel;

	/****************************************Other Variables******************************************************************/
	// Fields
	private Translator	translator;

	/**********************************************Constructor**************************************************************/
	public LoraModuleKeys() {
		// check if component is running in a OSGI container and we can use the
		// translator service
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		// if OSGI service is found get the translator from the factory
		if (translatorFactory != null) {
			// Service discovery runs only in this no-argument constructor; the other one relies on
			// the factory it is given.
			this.translator =  translatorFactory.getTranslator(LoraModuleKeys.class);
		}

		// Load the FXML file with or without translator
		if (this.translator != null)
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleKeys.class, this, this.translator.getCurrentBundle());
		else
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleKeys.class);
	}

	/**
	 * A null factory leaves the translator unset and shows untranslated keys.
	 */
	public LoraModuleKeys(TranslatorFactoryService translatorFactory) {
		// if OSGI service is found get the translator from the factory
		if (translatorFactory != null) {
			this.translator =  translatorFactory.getTranslator(LoraModuleKeys.class);
		}

		// Load the FXML file with or without translator
		if (this.translator != null)
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleKeys.class, this, this.translator.getCurrentBundle());
		else
			FxUtils.loadFxml(this, FxmlFileName, LoraModuleKeys.class);
	}

	// The FXML element which is called when the FXML object is created
	@FXML
	public void initialize() {
		// Label text is set before the network key row is hidden, so it is correct if that row is
		// shown again later.
		this.setNetworkKeyLabel(this.translator != null ? this.translator.getString(KEY_NETWORK_KEY) : KEY_NETWORK_KEY);
		this.setApplicationKeyLabel(this.translator != null ? this.translator.getString(KEY_APPLICATION_KEY) : KEY_APPLICATION_KEY);

		// The network key field and its label are hidden
		getNetworkKey().setVisible(false);
		// Setting managed to false as well removes the hidden nodes from layout, so they take up
		// no space.
		getLbNetworkKey().setVisible(false);
		getNetworkKey().setManaged(false);
		getLbNetworkKey().setManaged(false);
	}

	/**********************************************Getters**************************************************************/
	@Override
	public SonAesKeyField getNetworkKey() {
		return this.netAesKey;
	}

	@Override
	public SonAesKeyField getApplicationKey() {
		return this.appAesKey;
	}

	/**********************************************Setters**************************************************************/
	@Override
	public void setNetworkKeyLabel(String networkKeyText) {
		this.lbNetworkKey.setText(networkKeyText);
	}

	@Override
	public void setApplicationKeyLabel(String applicationKeyText) {
		this.lbApplicationKey.setText(applicationKeyText);
	}

	@Override
	public Label getLbNetworkKey() {
		return this.lbNetworkKey;
	}

	@Override
	public Label getLbApplicationKey() {
		return this.lbApplicationKey;
	}

	@Override
	public void setLabelWidthProperty(final ReadOnlyDoubleProperty wp) {
		// Unbinding first lets the method be called repeatedly; binding a property that is already
		// bound would throw.
		this.vbLabel.maxWidthProperty().unbind();
		this.vbLabel.minWidthProperty().unbind();
		// Both min and max width are bound to the same value, fixing the label column at exactly
		// that width.
		this.vbLabel.maxWidthProperty().bind(wp);
		this.vbLabel.minWidthProperty().bind(wp);
	}
}
