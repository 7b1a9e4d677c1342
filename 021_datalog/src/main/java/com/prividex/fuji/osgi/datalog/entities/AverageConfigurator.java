/*
 * Keeps an Average entity in step with the meter's datalog configuration record. On construction
 * it reads the record for the entity type's configuration key from the buffered connection and
 * copies its fields into the entity. It then binds a JavaFX property to that key, so later
 * configuration values are copied the same way and pushed into any attached UI. Edits made through
 * the setters go to the entity first and then into the loaded configuration object, if one exists.
 * The UI node factory is created lazily, and grid callbacks are forwarded only once a grid exists.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.views.configurators.AverageCfgNodeFactory;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AverageConfigurator<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> implements Configurator<Datalog<T>>, GenericConfigurator {
    protected static final Logger LOG = LoggerFactory.getLogger(AverageConfigurator.class);

    private Average<T> myAverage;
    private BufferedMBusDataConnection myConn;

    private DatalogConfiguratorUI<T> myUI;

    private AverageCfgNodeFactory<T> averageCfgNodeFactory;

    /**
     * Holds the last DataLogConfiguration received; it stays null until the connection supplies a
     * record, and every setter tests for that.
     */
    private ObjectProperty<DataLogConfiguration> dlConfigProperty = new SimpleObjectProperty<>();

    private PropertyChangeSupport pcs;

    public AverageConfigurator(Average<T> average, BufferedMBusDataConnection conn) {
        this.myAverage = average;
        this.myConn = conn;
        this.pcs = new PropertyChangeSupport(this);
        // Order matters: the entity is filled from the current record first, and bindProperties
        // then attaches the binding and the listener that repeats this copy on every later change.
        setInitialVaues();
        bindProperties();
    }

    private void setInitialVaues() {
        IMbusRecord dlcRec = myConn.getRecord(myAverage.getType().getCfgMbusKey());
        if (dlcRec != null) {
            // The record value is cast, so the configuration key must map to a
            // DataLogConfiguration.
            dlConfigProperty.set((DataLogConfiguration) dlcRec.getValueAsObject());
            setInitialVaues(dlConfigProperty.get());
        }
    }

    /**
     * Unit and value are applied last, so the final setStoragePeriodValue call recomputes the
     * period text with all other fields in place. setStorageCount runs after setSelectedValues, so
     * the memory reported to Memory uses both.
     */
    private void setInitialVaues(DataLogConfiguration dlConfiguration) {
        // A null configuration, as delivered when the property is cleared, leaves the entity and
        // UI untouched.
        if (dlConfiguration != null) {
            if (myAverage != null) {
                myAverage.setNextStorage(dlConfiguration.getNextStorage());
                myAverage.setSelectedValues(dlConfiguration.getSelectedValues());
                myAverage.setStorageCount(dlConfiguration.getStorageCount());
                myAverage.setStorageNumber(dlConfiguration.getStorageNumber());
                myAverage.setStoragePeriodUnit(dlConfiguration.getStoragePeriodUnit());
                myAverage.setStoragePeriodValue(dlConfiguration.getStoragePeriodValue());
                if (myUI != null) {
                    myUI.setUiElementsData(myAverage);
                }
            }
        }
    }

    public void bindProperties() {
        try {
            // The key list holds the configuration key as text; an IllegalAccessException is only
            // printed, leaving the property unbound while the listener below is still registered.
            myConn.bindProperty(dlConfigProperty, this, Arrays.asList(myAverage.getType().getCfgMbusKey().toString()));

        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        dlConfigProperty.addListener((observable, oldValue, newValue) -> {
            LOG.info("New Average Configuration");
            setInitialVaues(newValue);
        });
    }

    @Override
    public String getName() {
        return myAverage.getName();
    }

    /**
     * Created once and cached, so onMemoryChanged and restrictUiControlls reach the same factory
     * and grid instance.
     */
    public FxNodeFactory<Datalog<T>> getNodeFactory() {
        if (this.averageCfgNodeFactory == null) {
            this.averageCfgNodeFactory = new AverageCfgNodeFactory<>(new DatalogCalculatorGrid<>());
        }
        return this.averageCfgNodeFactory;
    }

    public String getConfigurationString() {
        return myAverage.getSelectedValuesBitmaskList();
    }

    @Override
    public void setNextStorage(MbusDateTime nextStorage) {
        myAverage.setNextStorage(nextStorage);
        // As in setStorageNumber, with no configuration loaded only the entity is updated.
        if (dlConfigProperty.getValue() != null) {
            dlConfigProperty.getValue().setNextStorage(nextStorage);
        }
    }

    @Override
    public void setStorageNumber(Long storageNumber) {
        myAverage.setStorageNumber(storageNumber);
        // This setter and its siblings mutate the configuration object in place rather than
        // setting a new value, so the property's change listener does not fire and the entity is
        // not rewritten from it.
        if (dlConfigProperty.getValue() != null) {
            dlConfigProperty.getValue().setStorageNumber(storageNumber);
        }
    }

    @Override
    public void setStorageCount(Long storageCount) {
        myAverage.setStorageCount(storageCount);
        if (dlConfigProperty.getValue() != null) {
            dlConfigProperty.getValue().setStorageCount(storageCount);
        }
    }

    @Override
    public void setStoragePeriodUnit(Long storagePeriodUnit) {
        myAverage.setStoragePeriodUnit(storagePeriodUnit);
        if (dlConfigProperty.getValue() != null) {
            dlConfigProperty.getValue().setStoragePeriodUnit(storagePeriodUnit);
        }
    }

    @Override
    public void setStoragePeriodValue(Long storagePeriodValue) {
        myAverage.setStoragePeriodValue(storagePeriodValue);
        if (dlConfigProperty.getValue() != null) {
            dlConfigProperty.getValue().setStoragePeriodValue(storagePeriodValue);
        }
    }

    @Override
    public void setSelectedValues(Long selectedValues) {
        myAverage.setSelectedValues(selectedValues);
        if (dlConfigProperty.getValue() != null) {
            dlConfigProperty.getValue().setSelectedValues(selectedValues);
        }
    }

    public void setAverageConfigUi(DatalogConfiguratorUI<T> cfgUi, DatalogCalculatorGrid<T> parent) {
        this.myUI = cfgUi;
        // Fills the UI immediately from the entity; from then on each new configuration value also
        // refreshes it through setInitialVaues.
        this.myUI.setUiElementsData(myAverage);
    }

    public Average<T> getAverage() {
        return myAverage;
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    @Override
    public void onMemoryChanged(long freeMemory) {
        // Nothing is forwarded until the factory has a grid.
        if (((AverageCfgNodeFactory) getNodeFactory()).getGrid() != null) {
            ((AverageCfgNodeFactory) getNodeFactory()).getGrid().onMemoryChanged();
        }
    }

    /**
     * Method to restrict Ui controls.
     *
     * @param restrict true if Ui element need to be restricted
     */
    @Override
    public void restrictUiControlls(boolean restrict) {
        if (((AverageCfgNodeFactory) getNodeFactory()).getGrid() != null) {
            ((AverageCfgNodeFactory) getNodeFactory()).getGrid().restrictUiControllsStxRadio(restrict);
        }
    }
}
