/*
 * A JavaFX grid pane that edits the storage period of an average datalog. The constructor binds
 * the configurator and loads the FXML view, and the FXML initialize hook lets the configurator
 * register this pane with the parent grid. Later, setUiElementsData gives the average to the
 * interactor and the parent and keeps it. It then rebuilds the frequency spinner from the storage
 * periods of the average's series type, and each spinner change goes to the interactor.
 */
package com.prividex.fuji.osgi.datalog.api;

import com.prividex.fuji.osgi.datalog.entities.Average;
import com.prividex.fuji.osgi.datalog.entities.AverageConfigurator;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.DatalogConfiguratorUI;
import com.prividex.fuji.osgi.datalog.useCases.AverageCfgViewInteractors;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/datalog/api/views/AverageCfgPane.fxml")
public class AverageCfgPane<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends GridPane implements DatalogConfiguratorUI<T> {
	@FXML
	Spinner<String> frequencySpinner;

	protected static final Logger LOG = LoggerFactory.getLogger(AverageCfgPane.class);

	private AverageCfgViewInteractors averageCfgViewInteractor;
	private DatalogCalculatorGrid parent;
	private AverageConfigurator configurator;
	private TranslatorFactoryService translatorFactory;
	private Average initialData;

	public AverageCfgPane(Configurator<? extends Datalog> c, DatalogCalculatorGrid parent) {
		super();
		this.parent = parent;
		// The configurator is bound before the FXML is loaded, so that initialize finds it already
		// set when it registers this pane.
		setConfigurator(c);

		averageCfgViewInteractor = new AverageCfgViewInteractors();
		translatorFactory = FxUtils.getTranslatorService(this);
		Translator t = translatorFactory.getTranslator(AverageCfgPane.class);
		FxUtils.loadFxml(this, AverageCfgPane.class, this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		// When no configurator is set, registration with the parent is skipped rather than
		// failing.
		if (configurator != null) {
			configurator.setAverageConfigUi(this, parent);
		}
	}

	/**
	 * Only an AverageConfigurator is accepted; any other configurator type is rejected with a
	 * RuntimeException naming its class.
	 */
	public void setConfigurator(Configurator<? extends Datalog> c) {
		if (c instanceof AverageConfigurator) {
			configurator = (AverageConfigurator) c;
		} else {
			throw new RuntimeException("Argument is not AverageConfigurator but " + c.getClass());
		}
	}

	public Spinner<String> getFrequencySpinner() {
		return frequencySpinner;
	}

	@Override
	public void setUiElementsData(Datalog<T> myDatalog) {
		Average<T> myAverage = (Average<T>) myDatalog;
		averageCfgViewInteractor.setMyAverage(myAverage);
		parent.setUiElementsData(myAverage);
		parent.setUiCheckboxes(myAverage.getType(), myAverage.toBitmaskSelectedValues());
		// The average is stored before setSpecifficUiElements runs, because that method reads its
		// series type and stored period.
		initialData = myAverage;
		setSpecifficUiElements();
		parent.onMemoryChanged();
	}

	@Override
	public void setSpecifficUiElements() {
		ObservableList<String> obsSpinnerValues = FXCollections.observableArrayList();

		// Each storage period of the series type becomes one display string through the parent's
		// mapping, keeping the order the type returns.
		for (Object storagePeriod : ((DataLogSeriesEnum) initialData.getType())
				.getStoragePeriods()) {
			String uiString = parent.getUiString(storagePeriod);
			obsSpinnerValues.add(uiString);
		}

		// A new list factory replaces any earlier one, so the choices always match the current
		// series.
		frequencySpinner.setValueFactory(new SpinnerValueFactory.ListSpinnerValueFactory<String>(obsSpinnerValues));

		String selectedFrequencyData = parent.getUiString(initialData.getSupercal5DataLogStoragePeriod());
		// The stored period is preselected only when its display string is one of the choices.
		if (obsSpinnerValues.contains(selectedFrequencyData)) {
			frequencySpinner.getValueFactory().setValue(selectedFrequencyData);
		}

		// The listener is attached after the preselection, so setting the initial value does not
		// report a frequency change; each later change is converted back to a storage period for
		// the interactor.
		frequencySpinner.valueProperty().addListener((obs, oldValue, newValue) -> {
			averageCfgViewInteractor.onFrequencyChanged(newValue, parent.getStoragePeriodFromUIString(newValue));
		});

	}
}
