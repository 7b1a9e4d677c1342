/*
 * Shows a grid for a flowmeter volume test through a VerifyService. The user first records the
 * start volume, then the end volume, and then saves the flow results as CSV using the entered
 * reference weight and temperature. Each read also switches the enabled state of the next button,
 * so the test follows that order. Burst mode is kept in step both ways between the radio button
 * and the service. The reference weight and temperature are checked when they lose focus.
 */
package com.prividex.fuji.osgi.ui.verify;

import com.prividex.fuji.osgi.verify.api.VerifyService;
import com.prividex.fxcomponents.LabeledRadioButton;
import com.prividex.fxcomponents.LabeledText;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/fuji/osgi/ui/verify/views/VerifyFlowGrid.fxml")
public class VerifyFlowGrid extends com.prividex.fxcomponents.BaseGrid {
	private static final Logger LOG = LoggerFactory.getLogger(VerifyFlowGrid.class);

	private final VerifyService verifier;
	private TranslatorFactoryService translatorFactory;
	@FXML
	private LabeledRadioButton burstMode;
	@FXML
	private QuantifiedDouble volumeBeforeTest;
	@FXML
	private QuantifiedDouble volumeAfterTest;
	@FXML
	private QuantifiedDouble referenceWeight;
	@FXML
	private QuantifiedDouble referenceTemperature;
	@FXML
	private Button readVolumeBefore;
	@FXML
	private Button readVolumeAfter;
	@FXML
	private Button saveResults;

	@FXML
	private void readBeforeClicked(ActionEvent event) {
		// Starting a new test clears the old end reading and disables saving, so a start reading
		// is never saved with an end reading from an earlier run.
		volumeBeforeTest.setText(String.format("%1$.6f", verifier.recordStartVolume()));
		volumeAfterTest.setText(""); // remove previous value;
		saveResults.setDisable(true); // we need both start- and end reading before we can compute the error and serialize the channels
		readVolumeAfter.setDisable(false);
	}

	@FXML
	private void readAfterwardsClicked(ActionEvent event) {
		volumeAfterTest.setText(String.format("%1$.6f", verifier.recordEndVolume()));
		// Saving is enabled only here, and only if both reference fields were valid at the time of
		// the click. A field that later turns invalid does not disable saving again.
		if (referenceWeight.isValid() && referenceTemperature.isValid()) {
			saveResults.setDisable(false);
		}
	}

	@FXML
	private void openFileDialogClicked(ActionEvent event) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save results");
		fileChooser.setSelectedExtensionFilter(new FileChooser.ExtensionFilter("CSV - Comma separated values (.csv)", "*.csv"));
		File path = fileChooser.showSaveDialog(null);
		if (path != null) {
			try {
				double refWeight = referenceWeight.getValue().doubleValue();
				double refTemperature = referenceTemperature.getValue().doubleValue();
				// The catch covers parse failures and any exception from the service or from
				// writing the file. In each case the error is logged and a modal alert shows its
				// message.
				AbstractCsvSerializer.saveToFilesystem(verifier.getFlowResultsAsStream(refWeight, refTemperature), path);
			} catch (Exception npe) {
				LOG.error("error parsing referenceWeight or referenceTemperature to double values", npe);
				new Alert(Alert.AlertType.ERROR, "Results could not be saved: " + npe.getMessage()).showAndWait();
			}

		}
	}

	public VerifyFlowGrid(VerifyService verifier) {
		this.verifier = verifier;
		translatorFactory = FxUtils.getTranslatorService(this);
		Translator t = translatorFactory.getTranslator(VerifyFlowGrid.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());

		// Forward burst mode changes of the radio button to the verify service
		this.burstMode.isAlternativeSelected()
				.addListener((source, oldValue, newValue) -> verifier.setVolumeBurstMode(newValue));

		verifier.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The property name is compared case-sensitively, so it must match the exact name
				// the service fires.
				if ("VolumeBurstMode".equals(evt.getPropertyName())) {
					burstMode.isAlternativeSelected().set((Boolean) evt.getNewValue());
				}
			}
		});
		referenceWeight.fieldFocusedProperty().addListener(generateValidator(referenceWeight));
		referenceTemperature.fieldFocusedProperty().addListener(generateValidator(referenceTemperature));
	}

	private boolean isNullOrEmpty(LabeledText tf) {
		return tf == null || tf.getValue() == null || tf.getValue().isEmpty();
	}

	/**
	 * Uses the same pattern as the calculator grid: up to three integer digits with an optional
	 * fraction, no sign, "999.9" and above rejected, and empty text accepted. It runs only when
	 * the field loses focus.
	 */
	private ChangeListener<? super Boolean> generateValidator(QuantifiedDouble field) {
		return (observable, oldValue, newValue) -> {
			if (!newValue) { // when losing focus, validate input
				boolean isValidInput = field.getText()
						.matches("^0*(?:(?!999\\.9\\d*$)\\d{0,3}(?:\\.\\d*)?|999\\.0*)$");
				field.setValid(isValidInput);
			}
		};
	}
}
