/*
 * Lets the user edit a history datalog's storage schedule: a frequency, plus a day of month and a
 * month for some frequencies. The constructor keeps the parent grid, accepts only a
 * HistoryConfigurator and loads the FXML view with this class's translated bundle; initialize then
 * limits the parent's checkboxes and registers the pane with the configurator. setUiElementsData
 * hands the history to HistoryCfgViewInteractors and the parent grid, stores it as initialData and
 * rebuilds the spinners, which read initialData, so it must come first. From then on, spinner
 * changes are passed to the interactors as storage period, day and month.
 */
package com.prividex.fuji.osgi.datalog.api;

import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.DatalogConfiguratorUI;
import com.prividex.fuji.osgi.datalog.entities.History;
import com.prividex.fuji.osgi.datalog.entities.HistoryConfigurator;
import com.prividex.fuji.osgi.datalog.useCases.HistoryCfgViewInteractors;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HistoryCfgPane controller
 * 
 * Loaded into the DatalogConfiguratorUI
 * 
 *
 */
@TranslationKey("com/prividex/fuji/osgi/datalog/api/views/HistoryCfgPane.fxml")
public class HistoryCfgPane<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends
        GridPane implements DatalogConfiguratorUI<T> {

    
    protected static final Logger LOG = LoggerFactory.getLogger(HistoryCfgPane.class);

    /**
     * Holds the translated strings of the storage periods, not the periods themselves;
     * parent.getStoragePeriodFromUIString maps a chosen string back to a period.
     */
    @FXML
    private Spinner<String> frequencySpinner;
    /**
     * Row shown only when the month or six-month frequency is selected.
     */
    @FXML
    private HBox dayOfMonthProperty;
    @FXML
    private Spinner<Integer> dayOfMonthSpinner;
    /**
     * Row shown only when the six-month frequency is selected.
     */
    @FXML
    private HBox monthProperty;
    @FXML
    private Spinner<Integer> monthSpinner;

    private TranslatorFactoryService translatorFactory;;
    private HistoryCfgViewInteractors  cfgViewInteractors;
    private HistoryConfigurator<T> configurator;
    public DatalogCalculatorGrid<T> parent;
    
    /**
     * The history last given to setUiElementsData; the listeners refill the day and month from its
     * saved values.
     */
    public History<T> initialData;
    /**
     * Kept so a later rebuild can remove it before the value factory is replaced, so that the
     * rebuild and its initial selection do not report a frequency change.
     */
    private ChangeListener<String> frequencyListener = null;
    
    /**
     * Construct the view, load history config view onto it and it'
     * components + add bundle translations 
     * 
     * @param c configurator
     * @param parent calculator controler to attch ourselves to
     */
    public HistoryCfgPane(Configurator<? extends Datalog<T>> c, DatalogCalculatorGrid<T> parent) {
        // Parent and configurator are set before the FXML is loaded because initialize, the @FXML
        // hook, uses both.
        this.parent = parent;
        setConfigurator(c);
        
        cfgViewInteractors = new HistoryCfgViewInteractors();
        translatorFactory = FxUtils.getTranslatorService(this);
        
        // This class's translator supplies the resource bundle that the FXML view is loaded with.
        Translator t = translatorFactory.getTranslator(HistoryCfgPane.class);
        FxUtils.loadFxml(this, HistoryCfgPane.class, this, t.getCurrentBundle());
    }

    /**
     * Initialize the view, attache it's elements to calculator grid
     * controler
     * 
     */
    @FXML
    public void initialize() {
        parent.limitCheckboxes();
        LOG.debug("Initialize " + this);
        if (configurator != null) {
           configurator.setHistoryConfigUi(this, parent);
        }
    }

    /**
     * Assign configurator 
     * @param c
     */
    public void setConfigurator(Configurator<? extends Datalog<T>> c) {
        // Any other configurator type throws; a null argument fails this test and then throws from
        // getClass.
        if(c instanceof HistoryConfigurator) {
            configurator = (HistoryConfigurator<T>) c;
        } else {
            throw new RuntimeException("Argument is not HistoryConfigurator but " + 
                c.getClass());
        }
    }
    
    /*
     * (Re)set elements to their initial state
     * 
     * @param datalog
     */
    @Override
    public void setUiElementsData(Datalog<T> datalog) { 
        // The datalog must be a History, or this cast throws ClassCastException.
        History<T> myHistory = (History<T>) datalog;
        cfgViewInteractors.setMyHistory(myHistory);
        parent.setUiElementsData(myHistory);
        parent.setUiCheckboxes(myHistory.getType(), myHistory.toBitmaskSelectedValues());
        // Must be stored before setSpecifficUiElements, which builds the spinners from it.
        initialData = myHistory;
        cfgViewInteractors.setStoragePeriod(myHistory.getSupercal5DataLogStoragePeriod());
        setSpecifficUiElements();
        // Called after the spinners are rebuilt, so the parent's memory figures follow the new
        // settings.
        parent.onMemoryChanged();
    }

    
    /**
     * Frequency spinner is filled with the storage periods of the
     * history type
     * 
     */
    @Override
    public void setSpecifficUiElements() {
        final ObservableList<String> obsSpinnerValues = FXCollections.observableArrayList();
        
        // Frequencies are compared as translated strings, so these two strings decide which extra
        // rows are shown.
        final String oneMonth = parent.getUiString(Supercal5DataLogStoragePeriod.MONTH);
        final String sixMonths = parent.getUiString(Supercal5DataLogStoragePeriod.SIXMONTHS);
        
        // The history's type must be a DataLogSeriesEnum; each of its storage periods becomes one
        // spinner entry, in the order it gives.
        for(Object storagePeriod : ((DataLogSeriesEnum) initialData.getType()).getStoragePeriods()) {
            String uiString = parent.getUiString(storagePeriod);
            obsSpinnerValues.add(uiString);
        }

        if (frequencyListener != null) {
            LOG.debug("Frequency listener exists, going to remove old");
            frequencySpinner.valueProperty().removeListener(frequencyListener);
            frequencyListener = null;
        }
        
        frequencySpinner.setValueFactory(
            new SpinnerValueFactory.ListSpinnerValueFactory<String>(obsSpinnerValues));
        // Days run from 1 to 28, a range every month contains; months run from 1 to 12.
        dayOfMonthSpinner.setValueFactory(
            new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 28));
        monthSpinner.setValueFactory(
            new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 12));
        
        // invisble controls
        dayOfMonthProperty.setVisible(false);
        monthProperty.setVisible(false);
        
        // try to select the initial config values
        String selectedFrequencyData = parent.getUiString(initialData.getSupercal5DataLogStoragePeriod());

        // The saved period is selected only when its string is among the offered ones; for a saved
        // six-month period the day and month rows show the saved values.
        if (obsSpinnerValues.contains(selectedFrequencyData)) {
            frequencySpinner.getValueFactory().setValue(selectedFrequencyData);
            
            if(selectedFrequencyData.equals(oneMonth)) {
                dayOfMonthProperty.setVisible(true);                
                dayOfMonthSpinner.getValueFactory().setValue(initialData.getSelectedStorageDayOfMonth());
            } else if(selectedFrequencyData.equals(sixMonths)) {
                dayOfMonthProperty.setVisible(true);                
                dayOfMonthSpinner.getValueFactory().setValue(initialData.getSelectedStorageDayOfMonth());
                monthProperty.setVisible(true);
                monthSpinner.getValueFactory().setValue(initialData.getSelectedStorageMonth());
            }
        }

        // On each change both rows are hidden, the new frequency and its period are reported, then
        // for one month the saved day is restored and reported, and for six months the month is
        // reset to 1 and reported along with the saved day.
        frequencyListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                dayOfMonthProperty.setVisible(false);
                monthProperty.setVisible(false);
                cfgViewInteractors.onFrequencyChanged(newValue, parent.getStoragePeriodFromUIString(newValue)); 
                if(newValue.equals(oneMonth)) {
                    dayOfMonthProperty.setVisible(true);
                    dayOfMonthSpinner.getValueFactory().setValue(initialData.getSelectedStorageDayOfMonth());
                    cfgViewInteractors.onDayOfMonthChanged(initialData.getSelectedStorageDayOfMonth());
                } else if(newValue.equals(sixMonths)) {
                    dayOfMonthProperty.setVisible(true);
                    dayOfMonthSpinner.getValueFactory().setValue(initialData.getSelectedStorageDayOfMonth());
                    monthProperty.setVisible(true);
                    monthSpinner.getValueFactory().setValue(1);
                    cfgViewInteractors.monthChanged(1);
                    cfgViewInteractors.onDayOfMonthChanged(initialData.getSelectedStorageDayOfMonth());
                }
            }
        };
        
        // Attached only after the initial selection, so setting up the view does not report a
        // change.
        frequencySpinner.valueProperty().addListener(frequencyListener);
        
        dayOfMonthSpinner
            .valueProperty()
            .addListener(
                    (obs, oldValue, newValue) -> {
                        // The interactors always get a day and month pair; here the saved month
                        // goes with the new day.
                        cfgViewInteractors.monthChanged(initialData.getSelectedStorageMonth());
                        cfgViewInteractors.onDayOfMonthChanged(newValue);
                    }
            );
        
        monthSpinner
            .valueProperty()
            .addListener(
                    (obs, oldValue, newValue) -> { 
                            // Likewise, the saved day goes with the new month.
                            cfgViewInteractors.onDayOfMonthChanged(initialData.getSelectedStorageDayOfMonth());
                            cfgViewInteractors.monthChanged(newValue);
                    }
            );
    }
    
    public Spinner<String> getFrequencySpinner() {
        return frequencySpinner;
    }

}
