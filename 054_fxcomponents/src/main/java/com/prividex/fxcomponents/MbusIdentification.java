/*
 * Edits four identification fields (manufacturer, address, version, device type) laid out from an
 * FXML file. The constructor loads the layout with the translator's current bundle when a
 * translator service exists, or with a fixed bundle otherwise. It then clears two fields and binds
 * three fields' editable flags to the manufacturer field's, so one flag controls all four. The
 * version and device type groups can each be hidden with their separator and label.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * The annotation carries the relative layout path as its key.
 */
@TranslationKey(MbusIdentification.FxmlRelativeFileName)
public class MbusIdentification extends HBox {

	static final String FxmlRelativeFileName = "com/prividex/fxcomponents/views/MbusIdentification.fxml";
	/**
	 * The leading slash turns the relative path into an absolute classpath resource name.
	 */
	static final String FxmlFileName = "/".concat(FxmlRelativeFileName); 

	@FXML
	private TextField tfManufacturer;

	@FXML
	private SonRadioAddressField tfAddress;

	@FXML
	private Separator seVersion;

	@FXML
	private Label lbVersion;

	@FXML
	private TextField tfVersion;

	@FXML
	private Separator seDeviceType;

	@FXML
	private Label lbDeviceType;

	@FXML
	private TextField tfDeviceType;
	
	/**
	 * Stays null when no translator service or translator is found.
	 */
	private Translator translator;

	public MbusIdentification() {
		// Without a translator service the fixed bundle "com_prividex_fx-components" is used, so the
		// labels are not translated.
		TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
		// A missing service leaves translator null, which selects the untranslated branch below.
		if (translatorFactory != null ) {
			translator = translatorFactory.getTranslator(MbusIdentification.class);
		}

		if (translator != null ) {
			// load the layout file (with translator)
			FxUtils.loadFxml(this,   translator.getCurrentBundle());
		} else {
			// load the layout file (without translation)
			FxUtils.loadFxml(this,   ResourceBundle.getBundle("com_prividex_fx-components"));
		}
		
		// Initialization of values.
		tfManufacturer.setText("");
		// Clears the address field's text after loading.
		tfAddress.setText("");

		// the other fields follow the editable state of the manufacturer field
		tfAddress.editableProperty().bind(editableProperty());
		// Once bound, these editable flags can no longer be set on their own fields; setting a
		// bound property throws.
		tfVersion.editableProperty().bind(editableProperty());
		tfDeviceType.editableProperty().bind(editableProperty());

	}

	/**
	 * The manufacturer field's flag is the source for the three bindings above, so changing it
	 * makes all four fields editable or read-only together.
	 */
	public BooleanProperty editableProperty() {
		return tfManufacturer.editableProperty();
	}

	/*
	 * Manufacturer
	 */
	
	public Property< String> manufacturerProperty() {
		// Exposes the text field's text property directly, so binding to it edits the field.
		return tfManufacturer.textProperty();
	}
	
	public String getManufacturerText() {
		return tfManufacturer.textProperty().get();
	}

	public void setManufacturerText(String text) {
		tfManufacturer.textProperty().set(text);
	}
	
	/*
	 * Address
	 */
	
	public Property< String> getAddressProperty() {
		return tfAddress.textProperty();
	}
		
	public String getAddressText() {
		return tfAddress.textProperty().get();
	}

	public void setAddressText(String text) {
		tfAddress.textProperty().set(text);
	}

	/*
	 * Version
	 */
	
	public Property< String> getVersionProperty() {
		return tfVersion.textProperty();
	}
		
	public String getVersionText() {
		return tfVersion.textProperty().get();
	}

	public void setVersionText(String text) {
		tfVersion.textProperty().set(text);
	}

	/*
	 * Device Type
	 */

	
	public Property< String> getDeviceTypeProperty() {
		return tfDeviceType.textProperty();
	}
		
	public String getDeviceTypeText() {
		return tfDeviceType.textProperty().get();
	}

	public void setDeviceTypeText(String text) {
		tfDeviceType.textProperty().set(text);
	}

	/*
	 * visible attributes
	 */
	
	public boolean isVersionVisible() {
		// Visibility is read from the text field alone; the separator and label are assumed to
		// follow it.
		return tfVersion.isVisible();
	}

	public void setVersionVisible(boolean visible) {
		tfVersion.setVisible(visible);
		// Clearing managed as well as visible removes the field from the layout, so no empty gap
		// remains.
		tfVersion.setManaged(visible);

		// The separator and label are switched together with the field.
		seVersion.setVisible(visible);
		seVersion.setManaged(visible);

		lbVersion.setVisible(visible);
		lbVersion.setManaged(visible);
	}

	public boolean isDeviceTypeVisible() {
		return tfDeviceType.isVisible();
	}

	public void setDeviceTypeVisible(boolean visible) {
		// Same pattern as setVersionVisible: field, separator and label are each hidden and taken
		// out of the layout together.
		tfDeviceType.setVisible(visible);
		tfDeviceType.setManaged(visible);

		seDeviceType.setVisible(visible);
		seDeviceType.setManaged(visible);

		lbDeviceType.setVisible(visible);
		lbDeviceType.setManaged(visible);
	}
}
