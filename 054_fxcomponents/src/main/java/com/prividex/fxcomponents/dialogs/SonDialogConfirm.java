package com.prividex.fxcomponents.dialogs;

import com.prividex.i18n.annotations.TranslationKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * Yes/No confirmation dialog with an optional icon, detail text, option checkboxes and a cancel
 * button.
 */
@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogConfirm.fxml")
public final class SonDialogConfirm extends SonADialog {

	@FXML
	private Label		lblMessage;

	@FXML
	private Button	btnCancel;

	@FXML
	private ImageView ivIcon;

	@FXML
	private TextArea taAdditionalMessage;

	@FXML
	Button yesButton;
	@FXML
	VBox vbOptions;  // optional checkboxes, if the user needs more options to choose from

	/**
	 * Stays null when no options were passed.
	 */
	private List<Property<Boolean>> optionValues;  // the values that holds if the selected options were selected or not

	private Collection<String> stylesheets;

	/**
	 * Confirmation dialog
	 * @param strMessage This is the header Message
	 * @param supportsCancel
	 * @param ownerWindow
	 * @param bundle
	 */
	public SonDialogConfirm(String strMessage, boolean supportsCancel, Node ownerWindow, ResourceBundle bundle) {
		this(null, strMessage, null, supportsCancel, ownerWindow, false, bundle, null, null);
	}

	/**
	 * Confirmation dialog
	 * @param strMessage This is the header Message
	 * @param supportsCancel
	 * @param ownerWindow
	 * @param darken <code>true</code> to darken the Parent false otherwise
	 * @param bundle
	 */
	public SonDialogConfirm(String strMessage, boolean supportsCancel, Node ownerWindow, boolean darken,
			ResourceBundle bundle) {
		this(null, strMessage, null, supportsCancel, ownerWindow, darken, bundle, null, null);
	}

	public SonDialogConfirm(String strMessage, String additionalMessage, boolean supportsCancel, Node ownerWindow,
			ResourceBundle bundle) {
		this(null, strMessage, additionalMessage, supportsCancel, ownerWindow, false, bundle, null, null);
	}

	public SonDialogConfirm(Image icon, String strMessage, String additionalMessage, boolean supportsCancel,
			Node ownerWindow, ResourceBundle bundle) {
		this(icon, strMessage, additionalMessage, supportsCancel, ownerWindow, false, bundle, null, null);
	}

	public SonDialogConfirm(Image icon, String strMessage, String additionalMessage, boolean supportsCancel,
			Node ownerWindow, ResourceBundle bundle, List<String> options) {
		this(icon, strMessage, additionalMessage, supportsCancel, ownerWindow, false, bundle, options, null);
	}

	/**
	 * Confirmation dialog
	 * @param strMessage This is the header Message
	 * @param supportsCancel
	 * @param ownerWindow
	 * @param darken <code>true</code> to darken the Parent false otherwise
	 * @param bundle
	 */
	public SonDialogConfirm(Image icon, String strMessage, String additionalMessage, boolean supportsCancel,
			Node ownerWindow, boolean darken, ResourceBundle bundle, List<String> options, Collection<String> stylesheets) {
		super(ownerWindow, darken, bundle);
		this.stylesheets = stylesheets;
		// The @FXML fields are already populated when the super constructor returns, so every
		// control below can be used immediately.
		this.lblMessage.setText(strMessage);

		// The cancel button is only shown when requested; otherwise it keeps whatever visibility
		// the FXML gives it.
		if (supportsCancel) {
			this.btnCancel.setManaged(true);
			this.btnCancel.setVisible(true);
		}

		// A missing icon is also made unmanaged, so it takes no layout space instead of leaving an
		// empty gap.
		if (icon != null) {
			ivIcon.setImage(icon);
			ivIcon.setManaged(true);
			ivIcon.setVisible(true);
		} else {
			ivIcon.setManaged(false);
			ivIcon.setVisible(false);
		}
		/* add css file to the Scene */
		if(stylesheets!=null){
			getScene().getStylesheets().addAll(stylesheets);
		}
		// The extra text area is both hidden and unmanaged when there is no additional message, so
		// the layout closes up around it.
		this.taAdditionalMessage.setVisible(additionalMessage != null);
		this.taAdditionalMessage.setManaged(additionalMessage != null);
		if (additionalMessage != null) {
			this.taAdditionalMessage.setText(additionalMessage);
			// Any additional message containing "WritingDisable" disables the yes button, so the
			// user can only answer no or cancel.
			if(additionalMessage.contains("WritingDisable"))
				this.yesButton.setDisable(true);
		}

		// if there are optional checkboxes, create them
		if(options != null && options.size() > 0){
			optionValues = new ArrayList<>(options.size());
			for(String option : options){
				CheckBox checkBox = new CheckBox(option);
				Property<Boolean> optionValue = new SimpleBooleanProperty();
				// Each property is bound one way to its checkbox, so it follows the checkbox and
				// cannot be set directly while bound.
				optionValue.bind(checkBox.selectedProperty());
				// The values keep the same order as the options list, so index i holds the state
				// of option i.
				optionValues.add(optionValue);
				vbOptions.getChildren().add(checkBox);
			}
		} else {
			vbOptions.setVisible(false);
			vbOptions.setManaged(false);
		}
	}

	/**
	 * Confirmation dialog
	 * @param strMessage
	 * @param ownerWindow
	 * @param bundle
	 */
	public SonDialogConfirm(String strMessage, Node ownerWindow, ResourceBundle bundle) {
		this(strMessage, false, ownerWindow, bundle);
	}

	public SonDialogConfirm(String strMessage, String additionalMessage, Node ownerWindow, ResourceBundle bundle) {
		this(strMessage, additionalMessage, false, ownerWindow, bundle);
	}

	/**
	 * Confirmation dialog with icon
	 * @param icon
	 * @param strMessage
	 * @param ownerWindow
	 * @param bundle
	 */
	public SonDialogConfirm(Image icon, String strMessage, Node ownerWindow, ResourceBundle bundle) {
		this(icon, strMessage, null, false, ownerWindow, false, bundle, null, null);
	}

	public SonDialogConfirm(Image icon, String strMessage, String additionalMessage, Node ownerWindow,
			ResourceBundle bundle) {
		this(icon, strMessage, additionalMessage, false, ownerWindow, false, bundle, null, null);
	}

	public SonDialogConfirm(Image icon, String strMessage, Node ownerWindow, ResourceBundle bundle, Collection<String> stylesheets) {
		this(icon, strMessage, null, false, ownerWindow, false, bundle, null, stylesheets);
	}

	/**
	 * Returns null when the dialog was built without options; callers must check for that.
	 */
	public List<Property<Boolean>> getOptionValues() {
		return optionValues;
	}

	@FXML
	private void yes_OnAction(ActionEvent event) {
		setResult(SonTDialogResult.YES);
		close();
	}

	@FXML
	private void no_OnAction(ActionEvent event) {
		setResult(SonTDialogResult.NO);
		close();
	}

	@FXML
	private void cancel_OnAction(ActionEvent event) {
		setResult(SonTDialogResult.CANCEL);
		close();
	}
}
