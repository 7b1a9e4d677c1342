/*
 * Dialog that asks for a license key, a customer name and a company name. The caller's
 * StringBuffer seeds the key field and, on OK, receives the entered key; the names are read back
 * through getters. The OK button stays disabled while the key text holds an underscore. OK closes
 * the dialog only when both names pass their length checks; otherwise the result is INVALID and
 * the failing fields are marked with the error pseudo class and a tooltip.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.fxcomponents.SonLicenseKeyField;
import com.prividex.fxcomponents.utils.PrividexCssPseudoClasses;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogReadLicenseKey.fxml")
public final class SonDialogReadLicenseKey extends SonADialog {

	@TranslationKey("Customer name must be at least 2 characters long")
	public static final String CUSTOMER_NAME_WARNING_TOOLTIP_KEY = "key.sondialoglicensekey.customernametooltip";

	@TranslationKey("Companly name must be at least 3 characters long")
	public static final String COMPANLY_NAME_WARNING_TOOLTIP_KEY = "key.sondialoglicensekey.companynametooltip";

	/**
	 * Owned by the caller; ok_OnAction replaces its whole content with the key text.
	 */
	private final StringBuffer buffer;

	//user is entering key manually
	@FXML
	private SonLicenseKeyField tfNamePattern;

	//license key container, represents the place in GUI where the key resides
	@FXML
	private VBox vbNamePattern;

	@FXML
	private TextField tfCustomerName;

	@FXML
	private TextField tfCompanyName;

	@FXML
	private Button btnOk;

	@FXML
	private Label lbWarningText;

	@FXML
	private Label lbNamePattern;

	@FXML
	private Label lbCustomerName;

	@FXML
	private Label lbCompanyName;

	public SonDialogReadLicenseKey(StringBuffer buf, ResourceBundle bndl) {
		this(buf, bndl, null, false, false);
	}

	public SonDialogReadLicenseKey(StringBuffer buf, ResourceBundle bndl, Node ownerWindow, boolean darken,
			boolean shortKey) {
		super("views/SonDialogReadLicenseKey.fxml", ownerWindow, false, bndl);
		this.buffer = buf;

		// replace the key field from the FXML by one created for the short key format
		if(shortKey){

			// The short-key field replaces the FXML one in the same container, so the text and
			// listener set below go to the new field.
			vbNamePattern.getChildren().remove(tfNamePattern);
			tfNamePattern = new SonLicenseKeyField(shortKey);
			vbNamePattern.getChildren().add(tfNamePattern);
		}

		tfNamePattern.setText(buf.toString());
		tfNamePattern.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				refreshOkButtonState();
			}
		});

		refreshOkButtonState();
	}

	/**
	 * Any underscore in the key text disables OK; runs on each text change and once at
	 * construction, and hides the warning label each time.
	 */
	private void refreshOkButtonState() {
		btnOk.setDisable(tfNamePattern.getText().contains("_"));
		lbWarningText.setVisible(false);
	}

	@FXML
	public void ok_OnAction(ActionEvent event) {
		boolean hasWarnings = false;
		// The buffer is overwritten before validation, so it holds the key even when the result
		// ends up INVALID.
		buffer.delete(0, buffer.length());
		buffer.append(tfNamePattern.getText());

		// Starts as OK; each failing check below downgrades it, and only an untouched OK closes
		// the dialog. E.g. customer " A " trims to length 1 (< 2) and company "Ab" to 2 (< 3), so
		// both fields are marked and the dialog stays open.
		setResult(SonTDialogResult.OK);

		if (tfCustomerName.getText().trim().length() < 2) {
			setResult(SonTDialogResult.INVALID);
			tfCustomerName.pseudoClassStateChanged(PrividexCssPseudoClasses.ERROR, true);
			tfCustomerName.setTooltip(new Tooltip(cBundle.getString(CUSTOMER_NAME_WARNING_TOOLTIP_KEY)));
			hasWarnings = true;
		} else {
			tfCustomerName.pseudoClassStateChanged(PrividexCssPseudoClasses.ERROR, false);
			tfCustomerName.setTooltip(null);
		}

		if (tfCompanyName.getText().trim().length() < 3) {
			setResult(SonTDialogResult.INVALID);
			tfCompanyName.pseudoClassStateChanged(PrividexCssPseudoClasses.ERROR, true);
			tfCompanyName.setTooltip(new Tooltip(cBundle.getString(COMPANLY_NAME_WARNING_TOOLTIP_KEY)));
			hasWarnings = true;
		} else {
			tfCompanyName.pseudoClassStateChanged(PrividexCssPseudoClasses.ERROR, false);
			tfCompanyName.setTooltip(null);
		}

		// The warning line shows and takes space only when at least one check failed.
		lbWarningText.visibleProperty().set(hasWarnings);
		lbWarningText.managedProperty().set(hasWarnings);
		// the window grows with the warning line, so the buttons stay in sight
		scene.getWindow().sizeToScene();

		if (SonTDialogResult.OK.equals(getResult())) {
			close();
		}

	}

	@FXML
	public void cancel_OnAction(ActionEvent event) {
		setResult(SonTDialogResult.CANCEL);
		close();
	}

	/**
	 * Returns the raw text, untrimmed, even though validation trims it.
	 */
	public String getCustomerName() {
		return tfCustomerName.getText();
	}

	public String getCompanyName() {
		return tfCompanyName.getText();
	}
}
