/*
 * Path editor row with a label, a text field and a browse button. The button opens a folder
 * chooser or a file chooser, depending on the editor type given at construction. The chooser
 * starts at the folder implied by the current text, or at the user's home folder when that folder
 * does not exist. A chosen path replaces the text, and cancelling leaves it unchanged.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.fxcomponents.utils.FxUtils;

import java.io.File;
import java.util.ResourceBundle;

import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

public class DirectoriesConfigurationItem extends GridPane implements ConfigurationItem {
	@FXML
	private Label lbDescription;

	@FXML
	private TextField urlTf;

	@FXML
	private Button browseButton;

	/**
	 * Expected to be EDITOR_DIRECTORY or EDITOR_FILE. Any other value makes browse do nothing, and
	 * null makes it throw.
	 */
	private String type;

	@FXML
	private void browse(ActionEvent event) {
		if (type.equals(CustomAttributeDefinitionOption.EDITOR_DIRECTORY)) {
			// is directory?
			DirectoryChooser dirChooser = new DirectoryChooser();
			File validator = new File(urlTf.getText());
			if (validator != null && validator.exists() && validator.isDirectory()) {
				dirChooser.setInitialDirectory(validator);
			} else {
				dirChooser.setInitialDirectory(new File(System.getProperty("user.home")));
			}
			// A null owner leaves the dialog unattached to any stage, and a null result means the
			// user cancelled.
			File showSaveDialog = dirChooser.showDialog(null);
			if (showSaveDialog != null) {
				setText(showSaveDialog.toString());
			}
		}
		if (type.equals(CustomAttributeDefinitionOption.EDITOR_FILE)) {
			FileChooser fileChooser = new FileChooser();
			// Starts from the current file's parent folder. A bare name such as "a.txt" has no
			// parent, so the home folder is used.
			File validator = new File(urlTf.getText()).getParentFile();
			if (validator != null && validator.exists() && validator.isDirectory()) {
				fileChooser.setInitialDirectory(validator);
			} else {
				fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
			}
			File showSaveDialog = fileChooser.showOpenDialog(null);
			if (showSaveDialog != null) {
				setText(showSaveDialog.getAbsolutePath());
			}
		}
	}

	/** The texts give the button its label. */
	public DirectoriesConfigurationItem(String type, ResourceBundle texts) {
		this.type = type;
		FxUtils.loadFxml(this, texts);

	}

	@Override
	public void setLabel(String label) {
		descriptionProperty().set(label);
	}

	public StringProperty descriptionProperty() {
		return lbDescription.textProperty();
	}

	public String getDescription() {
		return descriptionProperty().get();
	}

	public StringProperty textProperty() {
		return urlTf.textProperty();
	}

	public String getText() {
		return textProperty().get();
	}

	public void setText(String text) {
		textProperty().set(text);
	}

	public Label getLabel() {
		return lbDescription;
	}

}
