/*
 * Message dialog with a single OK button: the constructors chain into the darken variant, which
 * loads the OK view, puts the header text in a label, and shows the icon and the additional text
 * only when they are given.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.i18n.annotations.TranslationKey;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogOk.fxml")
public class SonDialogOk extends SonADialog {

	@FXML
	private TextArea	taMessage;

	@FXML
	private Label lblWrnMessage;

	@FXML
	private ImageView ivLabelIcon;

	public SonDialogOk(String strMessage, String additionalMessage, Node ownerWindow, ResourceBundle bundle) {
		this(null, strMessage, additionalMessage, ownerWindow, bundle);
	}

	protected SonDialogOk(Image icon, String strMessage, String additionalMessage, Node ownerWindow,
			ResourceBundle bundle) {
		// Callers that pass no darken flag get darken true.
		this(icon, strMessage, additionalMessage, ownerWindow, true, bundle);
	}

	protected SonDialogOk(Image icon, String strMessage, String additionalMessage, Node ownerWindow, boolean darken,
			ResourceBundle bundle) {
		super("views/SonDialogOk.fxml", ownerWindow, darken, bundle);

		this.lblWrnMessage.setText(strMessage);
		// A null icon is both hidden and unmanaged, so the layout keeps no room for it.
		if (icon != null) {
			ivLabelIcon.setImage(icon);
			ivLabelIcon.setManaged(true);
			ivLabelIcon.setVisible(true);
		} else {
			ivLabelIcon.setManaged(false);
			ivLabelIcon.setVisible(false);
		}
		// The additional text goes in a transparent, read-only text area with no padding, so it
		// looks like plain text but can still wrap; null hides and unmanages it instead.
		if (additionalMessage != null) {
			taMessage.setStyle("-fx-background-color: transparent; -fx-background-insets: 0; -fx-background-radius: 0; -fx-padding: 0;");
			taMessage.setEditable(false);
			this.taMessage.setText(additionalMessage);
			this.taMessage.autosize();
		} else {
			this.taMessage.setVisible(false);
			this.taMessage.setManaged(false);
		}
	}

	public SonDialogOk(String strMessage, Node ownerWindow, ResourceBundle bundle) {
		this(strMessage, null, ownerWindow, bundle);
	}

	@FXML
	private void ok_OnAction(ActionEvent event) {
		// The result is set before close, so a caller reading it afterwards sees OK.
		setResult(SonTDialogResult.OK);
		close();
	}

}
