package com.prividex.fxcomponents.dialogs;

import com.prividex.i18n.annotations.TranslationKey;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@TranslationKey("com/prividex/fxcomponents/dialogs/views/SonDialogHistorySettings.fxml")
public final class SonDialogHistorySettings extends SonADialog {
	@FXML
	Spinner<Integer> numberOfFramesSpinner;

	// PID of the configuration we read from
	private static final String CONNECTION_CONFIGURATION = "com.prividex.fuji.osgi.ui.info.ConnectionConfiguration";

	private Configuration config;
	private int cfgNumberOfFrames;

	public SonDialogHistorySettings(ResourceBundle bndl, ConfigurationAdmin configAdmin) {
		// Not centred on any owner window and never darkens the background.
		super("views/SonDialogHistorySettings.fxml", null, false, bndl);

		// initialize number of frames
		numberOfFramesSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 100, 1));

			try {
				// Failing to read the configuration is ignored, leaving the spinner at its
				// default; config may then be null when saving.
				config = configAdmin.getConfiguration(CONNECTION_CONFIGURATION, "?");
				if (config.getProperties() != null) {
					// A missing key keeps the spinner default. The cast assumes the stored value
					// is an Integer.
					cfgNumberOfFrames = config.getProperties().get("numberOfFrames") == null ? numberOfFramesSpinner.getValue() : (int)config.getProperties().get("numberOfFrames");
					numberOfFramesSpinner.getValueFactory().setValue(cfgNumberOfFrames);
				}
			} catch (IOException e) {
			}
	}

	@SuppressWarnings("unchecked")
	@FXML
	public void save_OnAction(ActionEvent event) {

		Dictionary<String, Object> props = config.getProperties() != null ? config.getProperties() : new Hashtable<String, Object>();

		props.put("numberOfFrames", numberOfFramesSpinner.getValue());	//saved in the persistent config file

		//save properties to configuration manager
		try {
			// This keeps the existing properties of the configuration and sets this one key. On
			// failure the dialog stays open with no result.
			config.update(props);
			setResult(SonTDialogResult.OK);
			close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@FXML
	public void cancel_OnAction(ActionEvent event) {
		setResult(SonTDialogResult.CANCEL);
		close();
	}
}
