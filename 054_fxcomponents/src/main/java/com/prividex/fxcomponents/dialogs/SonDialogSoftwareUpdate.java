/*
 * Shows a single-update prompt. The caller fills in the current version, the latest version and
 * the changelog through the setters. The user's choice is recorded as OK or CANCEL before the
 * dialog closes, and setOnDownloadAndInstallAction locks the buttons while a download runs.
 */
package com.prividex.fxcomponents.dialogs;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogSoftwareUpdate.fxml")
public final class SonDialogSoftwareUpdate extends SonADialog {

	private static final Logger LOG = LoggerFactory.getLogger(SonDialogSoftwareUpdate.class);

	@FXML
	TextArea swTextArea;

	@FXML
	TextField latestAvailableVersionTextField;

	@FXML
	TextField currentVersionTextField;

	@FXML
	Label downloadProgressLabel;
	
	@FXML
	Button btnIgnore;
	
	@FXML
	Button btnDownload;
	
	Translator translator;

	public SonDialogSoftwareUpdate(Node n,TranslatorFactoryService tf) {
		super("/com/prividex/fxcomponents/dialogs/views/SonDialogSoftwareUpdate.fxml", n, tf.getTranslator(SonDialogSoftwareUpdate.class).getCurrentBundle());
		// Touching an injected control here relies on the superclass constructor having already
		// loaded the FXML. The progress label stays hidden until a download starts.
		downloadProgressLabel.setVisible(false);
		translator = tf.getTranslator(SonDialogSoftwareUpdate.class);
	}
	
	@FXML
	public void install_OnAction(ActionEvent e ) {
		// The result is set before close, so it is already in place once the dialog is gone.
		setResult(SonTDialogResult.OK);
		close();		
	}

	@FXML
	public void later_OnAction(ActionEvent e) {
		setResult(SonTDialogResult.CANCEL);
		close();
		LOG.info("User canceled software update.");
	}

	public void setCurrentVersion(String ver) {
		currentVersionTextField.setText(ver);
		
	}

	public void setLatestVersion(String ver) {
		latestAvailableVersionTextField.setText(ver);
		
	}

	public void setChangelog(String cl) {
		swTextArea.setText(cl);
		
	}

	/**
	 * True shows the progress label and disables both buttons, so no second choice can be made
	 * mid-download; false restores them.
	 */
	public void setOnDownloadAndInstallAction(boolean isDownloading) {
		downloadProgressLabel.setVisible(isDownloading);
		btnDownload.setDisable(isDownloading);
		btnIgnore.setDisable(isDownloading);
	}

}
