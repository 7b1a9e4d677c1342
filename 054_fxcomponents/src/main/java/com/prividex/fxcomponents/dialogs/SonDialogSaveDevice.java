/*
 * Dialog that creates an empty device file: the user types a name, and saving creates that name
 * plus the .svdx extension in the given folder. On success the file is kept for getDeviceFile and
 * the dialog closes with OK; an existing file or an exception leaves it open with INVALID and
 * shows the error label.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogSaveDevice.fxml")
public final class SonDialogSaveDevice extends SonADialog {

	@TranslationKey("Save")
	private final String KEY_SAVE = "key.save";

	@FXML
	private Label lbErrorText;

	@FXML
	private Label lbSaveDeviceInfo;

	@FXML
	private TextField tfFileName;

	@FXML
	private Button btnSave;

	private final String fileLocation;
	
	private File deviceFile;

	public SonDialogSaveDevice(String locationPath, Node ownerWindow, TranslatorFactoryService translatorFactoryService) {
		super("views/SonDialogSaveDevice.fxml", ownerWindow, true,
				translatorFactoryService.getTranslator(SonDialogSaveDevice.class).getCurrentBundle());
		this.fileLocation = locationPath;
		btnSave.setDisable(true);
		lbErrorText.setVisible(false);
		// The label text from the view is used as a format string and filled with the folder path.
		lbSaveDeviceInfo.setText(String.format(lbSaveDeviceInfo.getText(), locationPath));
		tfFileName.textProperty().addListener((observable, oldVal, newVal) -> {
			// Only null or empty text disables Save; a name made of spaces is accepted.
			if ((newVal == null) || (newVal.isEmpty())) {
				btnSave.setDisable(true);
			} else {
				btnSave.setDisable(false);
			}
		});
	}

	@FXML
	public void save_OnAction(ActionEvent event) {
		lbErrorText.setVisible(false);
		final String fileName = tfFileName.getText();
		// E.g. folder "/data" and name "pump" give /data/pump.svdx.
		final File deviceFile = new File(new File(fileLocation), fileName + ".svdx");
		try {
			if (deviceFile.exists()) {
				setResult(SonTDialogResult.INVALID);
				lbErrorText.setText(String.format(lbErrorText.getText(), "File already exists. Please try a a different name!"));
				lbErrorText.setVisible(true);
			} else {
				deviceFile.createNewFile();
				this.deviceFile = deviceFile;
				setResult(SonTDialogResult.OK);
				close();
			}
		} catch (Exception e) {
			setResult(SonTDialogResult.INVALID);
			lbErrorText.setText(String.format(lbErrorText.getText(), e.getMessage()));
			lbErrorText.setVisible(true);
			e.printStackTrace();
		}
	}

	/**
	 * Null until a save succeeds.
	 */
	public File getDeviceFile() {
		return deviceFile;
	}

	@FXML
	public void cancel_OnAction(ActionEvent event) {
		setResult(SonTDialogResult.CANCEL);
		close();
	}
}
