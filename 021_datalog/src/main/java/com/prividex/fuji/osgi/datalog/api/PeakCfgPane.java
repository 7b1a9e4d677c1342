/*
 * Lets the user choose the storage frequency of a peak datalog, which depends on the average
 * datalog that the peak holds. The constructor keeps the parent grid, accepts only a
 * PeakConfigurator, creates PeakCfgViewInteractors and loads the FXML view; initialize registers
 * the pane with the configurator. setUiElementsData stores the peak as initialData, fills the
 * parent grid and rebuilds the frequency spinner. updatePeakAvaialbleFrequency and
 * updateControlsState narrow or disable that spinner based on the average datalog, and both read
 * initialData.
 */
package com.prividex.fuji.osgi.datalog.api;

import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.DatalogConfiguratorUI;
import com.prividex.fuji.osgi.datalog.entities.Peak;
import com.prividex.fuji.osgi.datalog.entities.PeakConfigurator;
import com.prividex.fuji.osgi.datalog.useCases.PeakCfgViewInteractors;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.supercal5.Supercal5DataLog;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/datalog/api/views/PeakCfgPane.fxml")
public class PeakCfgPane<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends
        GridPane implements DatalogConfiguratorUI<T> {

    protected static final Logger LOG = LoggerFactory.getLogger(PeakCfgPane.class);
    @FXML
    private Spinner<String> frequencySpinner;
    private PeakCfgViewInteractors peakCfgViewInteractor;
    private DatalogCalculatorGrid<T> parent;
    private TranslatorFactoryService translatorFactory;
    private PeakConfigurator<T> configurator;
    /**
     * Set by setUiElementsData; the spinner builders and both update methods need it first.
     */
    private Peak<T> initialData;

    /**
     * Parent and configurator are set before the FXML load, because initialize passes both to the
     * configurator.
     */
    public PeakCfgPane(Configurator<? extends Datalog<T>> c, DatalogCalculatorGrid<T> parent) {
          this.parent = parent;
          setConfigurator(c); 
          peakCfgViewInteractor = new PeakCfgViewInteractors();
          translatorFactory = FxUtils.getTranslatorService(this);
          Translator t = translatorFactory.getTranslator(PeakCfgPane.class);
          FxUtils.loadFxml(this, PeakCfgPane.class, this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        
        if (configurator != null) {
            configurator.setPeakConfigUi(this, parent);
        }
    }
    
    public void setConfigurator(Configurator<? extends Datalog<T>> c) {
        // Other configurator types throw; a null argument throws from getClass.
        if(c instanceof PeakConfigurator) {
            configurator = (PeakConfigurator<T>) c;
        } else {
              throw new RuntimeException("Argument is not PeakConfigurator but " + 
                      c.getClass());
        }
  }

    @Override
    public void setUiElementsData(Datalog<T> myDatalog) {
        // The datalog must be a Peak, or this cast throws ClassCastException.
        Peak<T> myPeak = (Peak<T>) myDatalog;
        peakCfgViewInteractor.setMyPeak(myPeak);
        parent.setUiElementsData(myPeak);
        parent.setUiCheckboxes(myPeak.getType(), myPeak.toBitmaskSelectedValues());
        // Stored before the spinner is rebuilt, because setSpecifficUiElements reads it.
        initialData = myPeak;
        setSpecifficUiElements();
        parent.onMemoryChanged();
    }

    @Override
    public void setSpecifficUiElements() {
        final ObservableList<String> frequencySpinnerValues = FXCollections.observableArrayList();
        
        // The peak's type must be a Supercal5DataLog constant; each of its storage periods becomes
        // one translated entry.
        for (Object storagePeriod : ((Supercal5DataLog) (Object) initialData.getType()).getStoragePeriods()) {
            String uiString = parent.getUiString(storagePeriod);
            frequencySpinnerValues.add(uiString);
        }
        
        frequencySpinner.setValueFactory(new SpinnerValueFactory.ListSpinnerValueFactory<String>(frequencySpinnerValues));
        String selectedFrequencyData = parent.getUiString(initialData.getSupercal5DataLogStoragePeriod());

        // The saved period is selected only if its string is among those offered.
        if (frequencySpinnerValues.contains(selectedFrequencyData)) {
            frequencySpinner.getValueFactory().setValue(selectedFrequencyData);
        }

        // Each new string is mapped back to its storage period and reported along with the string
        // itself.
        frequencySpinner.valueProperty().addListener((obs, oldValue, newValue) -> {
                peakCfgViewInteractor.onFrequencyChanged(newValue, parent.getStoragePeriodFromUIString(newValue)); 
           }
        );
    }
    
    /**
     * On average frequency change peak frequency should be updated 
     */
    public void updatePeakAvaialbleFrequency() {
        // The average datalog's chosen period sets the lower bound for the peak periods.
        Supercal5DataLogStoragePeriod selectedAveragStoragePeriod = 
            initialData.getAverageData()
                       .getSupercal5DataLogStoragePeriod();
        
        // With no average period chosen, the spinner keeps its current entries.
        if (selectedAveragStoragePeriod == null) {
            return;
        }
        
        final ObservableList<String> frequencySpinnerValues = FXCollections.observableArrayList();
        // only periods longer than the average period are offered
        for (Object storagePeriod : Supercal5DataLog.PEAK.getStoragePeriods()) {
            // Only strictly longer periods pass: with an average value of 2, peak periods with
            // values 3 and up are kept, and one with value 2 is dropped.
            if (((Supercal5DataLogStoragePeriod) storagePeriod).getIntegerValue().intValue()
                    > selectedAveragStoragePeriod.getIntegerValue().intValue()) {
                String uiString = parent.getUiString(storagePeriod);
                frequencySpinnerValues.add(uiString);
            }
        }

        // An empty result leaves the old factory in place, so the spinner is never left with no
        // entries.
        if (! frequencySpinnerValues.isEmpty()) {
            frequencySpinner.setValueFactory(
            new SpinnerValueFactory.ListSpinnerValueFactory<String>(frequencySpinnerValues));
        }
    }
    
    public Spinner<String> getFrequencySpinner() {
        return frequencySpinner;
    }
    
    /**
     * Check if average is enabled and if not disable peak frequency control
     */
    public void updateControlsState() {
        // The peak frequency is editable only while the average datalog is active.
        boolean isAverageEnabled = initialData.getAverageData().isActive();
        frequencySpinner.setDisable(!isAverageEnabled);
    }
}
