/*
 * Shows a grid for checking a calculator through a VerifyService: the simulate button asks the
 * service to simulate a volume and fills the energy and sensor temperature fields from the results
 * it returns. The save action reads those fields with the two reference temperatures and the
 * simulated volume, then writes the service's integrator results as CSV. The constructor loads the
 * FXML first, so the @FXML fields exist only after that call. It then links burst mode both ways
 * with the service, validates the reference temperatures when they lose focus, and keeps the
 * simulate button disabled while either one is invalid.
 */
package com.prividex.fuji.osgi.ui.verify;

import com.prividex.fuji.osgi.verify.api.VerifyResult;
import com.prividex.fuji.osgi.verify.api.VerifyService;
import com.prividex.fxcomponents.LabeledRadioButton;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.util.Collection;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/fuji/osgi/ui/verify/views/VerifyCalculatorGrid.fxml")
public class VerifyCalculatorGrid extends com.prividex.fxcomponents.BaseGrid {
	private static final Logger logs = LoggerFactory.getLogger(VerifyFlowGrid.class);
	private final VerifyService verifier;
	private TranslatorFactoryService translatorFactory;
	@FXML
	private LabeledRadioButton burstMode;
	@FXML
	private QuantifiedDouble referenceTemperature1;
	@FXML
	private QuantifiedDouble referenceTemperature2;
	@FXML
	private QuantifiedDouble simulatedVolume;
	@FXML
	private Button simulateAndRead;
	@FXML
	private QuantifiedDouble temperatureS1;
	@FXML
	private QuantifiedDouble temperatureS2;
	@FXML
	private QuantifiedDouble energyT0;
	@FXML
	private QuantifiedDouble energyT1;

	@SuppressWarnings("unused")
	@FXML
	private void openFileDialog(ActionEvent event) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save results");
		fileChooser.setSelectedExtensionFilter(new FileChooser.ExtensionFilter("CSV - Comma separated values (.csv)", "*.csv"));
		// A cancelled dialog returns null, and then nothing is read or written.
		File path = fileChooser.showSaveDialog(null);
		if (path != null) {
			try {
				double refTemperature1 = referenceTemperature1.getValue().doubleValue();
				double refTemperature2 = referenceTemperature2.getValue().doubleValue();
				double simulatedVol = simulatedVolume.getValue().doubleValue();
				double tempSensor1 = temperatureS1.getValue().doubleValue();
				double tempSensor2 = temperatureS2.getValue().doubleValue();
				double energyTarrif0 = energyT0.getValue().doubleValue();
				double energyTarrif1 = energyT1.getValue().doubleValue();
				// We silently assume that the unit for both tariffs is the same
				String unit = energyT0.getUnit();
				// The service takes the values positionally, so their order in this call must
				// match its parameter list.
				InputStream results = verifier.getIntegratorResultsAsStream(refTemperature1, refTemperature2,
						simulatedVol, tempSensor1, tempSensor2, energyTarrif0, energyTarrif1, unit);
				AbstractCsvSerializer.saveToFilesystem(results, path);

			} catch (NumberFormatException npe) {
				logs.error("error parsing referenceWeight or referenceTemperature to double values", npe);
			}
		}
	}

	@SuppressWarnings("unused")
	@FXML
	private void runSimulation(ActionEvent event) {

		// Results are matched by key, and any key not listed below is ignored. Energies are shown
		// with six decimals and temperatures with three, so 21.45678 becomes "21.457".
		// String.format uses the default locale, so the decimal separator follows it.
		Collection<VerifyResult> res = this.verifier.simulateVolume();
		for (VerifyResult r : res) {
			switch (r.getKey()) {
			case "CALCULATOR_ENERGY1":
				energyT0.setText(String.format("%1$.6f", r.getValue()));
				break;
			case "CALCULATOR_ENERGY2":
				energyT1.setText(String.format("%1$.6f", r.getValue()));
				break;
			case "CALCULATOR_TEMP1":
				temperatureS1.setText(String.format("%1$.3f", r.getValue()));
				break;
			case "CALCULATOR_TEMP2":
				temperatureS2.setText(String.format("%1$.3f", r.getValue()));
				break;
			}

		}
	}

	public VerifyCalculatorGrid(VerifyService verifier) {
		this.verifier = verifier;
		translatorFactory = FxUtils.getTranslatorService(this);
		Translator t = translatorFactory.getTranslator(VerifyCalculatorGrid.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());

		// Forward burst mode changes of the radio button to the verify service
		this.burstMode.isAlternativeSelected()
				.addListener((source, oldValue, newValue) -> verifier.setEnergyBurstMode(newValue));

		// This is true while either reference temperature is invalid, and it updates whenever
		// either validity property changes.
		BooleanBinding isInputInvalid = Bindings.not(
				Bindings.and(referenceTemperature1.isValidProperty(), referenceTemperature2.isValidProperty()));

		referenceTemperature1.fieldFocusedProperty().addListener(generateValidator(referenceTemperature1));
		referenceTemperature2.fieldFocusedProperty().addListener(generateValidator(referenceTemperature2));

		// Once bound, the button's disable state can no longer be set directly; it changes only
		// through the binding.
		simulateAndRead.disableProperty().bind(isInputInvalid);

		// Keeps the grid in step with changes made inside the service: burst mode goes to the
		// radio button and the simulated volume to its field, and any other property name is
		// ignored.
		verifier.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("energyBurstMode".equals(evt.getPropertyName())) {
					burstMode.isAlternativeSelected().set((Boolean) evt.getNewValue());
				} else if ("simulatedVolume".equals(evt.getPropertyName())) {
					simulatedVolume.setText(evt.getNewValue().toString());
				}
			}
		});

	}

	/**
	 * Runs only when the field loses focus. Leading zeros are allowed, then at most three integer
	 * digits with an optional fraction, and no sign. For example, "25.5" and "007" pass, while
	 * "1000", "-1" and "999.9" fail. Empty text also passes, because every part of the pattern may
	 * match nothing.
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
