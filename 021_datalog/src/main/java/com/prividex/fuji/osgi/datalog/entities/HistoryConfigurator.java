/*
 * Keeps a History datalog in step with the device's datalog configuration and visible-data records
 * arriving over an M-Bus connection, and lets the configuration UI edit them. The constructor
 * binds two JavaFX properties to the connection. When the configuration property changes, its
 * fields are copied into the History, an attached UI is refreshed and a ConfigDone event goes to
 * registered listeners. When the visible-records value changes, a map of disabled totalizers is
 * rebuilt and stored on the History. The setters go the other way, writing UI edits into the
 * History and, once one exists, into the bound configuration object.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.views.configurators.HistoryCfgNodeFactory;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.supercal5.Supercal5DataLogTotalizers;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryConfigurator<T extends Enum<T> & DataLogEnum<T>&BitMaskEnum> implements Configurator<Datalog<T>>, GenericConfigurator {
	protected static final Logger LOG = LoggerFactory.getLogger(HistoryConfigurator.class);
	private History<T> myHistory;
	private BufferedMBusDataConnection myConn;
	/**
	 * Holds the latest configuration object from the connection. It stays null until the
	 * configuration record is bound in, and the setters below write into this same object.
	 */
	private ObjectProperty<DataLogConfiguration> dlConfigProperty = new SimpleObjectProperty<DataLogConfiguration>();
	private DatalogConfiguratorUI<T> myUI;
	private HistoryCfgNodeFactory<T> historyCfgNodeFactory;
	private PropertyChangeSupport pcs;
	/**
	 * Key of the record whose long value is read as a bitmask of the optional totalizers shown in
	 * the history.
	 */
	private final String visibleDataMbusKey = "DeviceSpecificValue39-0-0-0-0";
	private LongProperty visibleRecordsProperty=new SimpleLongProperty();

	/**
	 * Only binds the properties here, so the History receives configuration values once the bound
	 * configuration property changes.
	 */
	public HistoryConfigurator(History<T> history, BufferedMBusDataConnection conn) {
		myHistory = history;
		myConn = conn;
		pcs= new PropertyChangeSupport(this);
		bindProperties();
	}

	private void setInitialVaues() {
		IMbusRecord dlcRec = myConn.getRecord(myHistory.getType().getCfgMbusKey());
		if (dlcRec != null) {
			dlConfigProperty.set((DataLogConfiguration)dlcRec.getValueAsObject());
			setInitialVaues(dlConfigProperty.get());
		}

	}

	/**
	 * Copies the six storage fields, then reads the visible-data record straight from the
	 * connection. If that value differs, visibleRecordsProperty fires its own listener. A null
	 * History or configuration leaves everything untouched.
	 */
	private void setInitialVaues(DataLogConfiguration dlConfiguration) {

		if (myHistory != null && dlConfiguration != null) {
			myHistory.setNextStorage(dlConfiguration.getNextStorage());
			myHistory.setSelectedValues(dlConfiguration.getSelectedValues());
			myHistory.setStorageCount(dlConfiguration.getStorageCount());
			myHistory.setStorageNumber(dlConfiguration.getStorageNumber());
			myHistory.setStoragePeriodUnit(dlConfiguration.getStoragePeriodUnit());
			myHistory.setStoragePeriodValue(dlConfiguration.getStoragePeriodValue());
			if (myConn.getRecord(visibleDataMbusKey) != null) {
				visibleRecordsProperty.set((myConn.getRecord(visibleDataMbusKey).getValueAsLong()));
			}
			if (myUI != null) {
				myUI.setUiElementsData(myHistory);
			}
		}
	}

	/**
	 * Listeners are still added when binding throws IllegalAccessException; the properties then
	 * change only if something else sets them. Calling this method again adds a second pair of
	 * listeners.
	 */
	public void bindProperties() {
		try {
			myConn.bindProperty(dlConfigProperty, this, Arrays.asList(myHistory.getType().getCfgMbusKey().toString()));
			myConn.bindProperty(visibleRecordsProperty, this, Arrays.asList(visibleDataMbusKey));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		dlConfigProperty.addListener((observable, oldValue, newValue) -> {

			LOG.info("New Totalizers Configuration");
			setInitialVaues(newValue);
			// The old value is passed as null, so PropertyChangeSupport fires every time instead
			// of dropping the event as unchanged.
			pcs.firePropertyChange("ConfigDone", null, myHistory);

		});

		visibleRecordsProperty.addListener((observable, oldValue, newValue) ->{
			LOG.info("New Visible records value");
			// Prefers the value currently held by the connection record over the listener's
			// newValue, and falls back to newValue only when that record is missing. The map and
			// the History's visible-data property always receive the same number.
			if (myConn.getRecord(visibleDataMbusKey)!=null) {
				myHistory.setVisibleRecordsMap(getDisabledDataMap(myConn.getRecord(visibleDataMbusKey).getValueAsLong()));
				myHistory.getVisibleDataProperty().set(myConn.getRecord(visibleDataMbusKey).getValueAsLong());
			}else {
				myHistory.setVisibleRecordsMap(getDisabledDataMap(newValue.longValue()));
				myHistory.getVisibleDataProperty().set(newValue.longValue());
			}

		});

	}


	/**
	 * Builds a map where true means the totalizer is disabled. Each entry is the negation of
	 * BitMaskUtil.isSet for one mask: 0x01 and 0x02 each cover an energy and volume tariff pair,
	 * and 0x04 through 0x80 cover inputs one to six. Tariff 0 totalizers are always enabled, and
	 * the keys are always the Supercal5 totalizer constants, whatever T is.
	 */
	private Map<BitMaskEnum, Boolean> getDisabledDataMap(long visibleData) {
		Map<BitMaskEnum, Boolean> disabledDataMap = new HashMap<>();
		disabledDataMap.put(Supercal5DataLogTotalizers.ENERGY_TARIFF_0, false);
		disabledDataMap.put(Supercal5DataLogTotalizers.VOLUME_TARIFF_0, false);
		//Check if additional data selected
		disabledDataMap.put(Supercal5DataLogTotalizers.ENERGY_TARIFF_1, !BitMaskUtil.isSet(visibleData, 0x01));
		disabledDataMap.put(Supercal5DataLogTotalizers.VOLUME_TARIFF_1, !BitMaskUtil.isSet(visibleData, 0x01));
		disabledDataMap.put(Supercal5DataLogTotalizers.ENERGY_TARIFF_2, !BitMaskUtil.isSet(visibleData, 0x02));
		disabledDataMap.put(Supercal5DataLogTotalizers.VOLUME_TARIFF_2, !BitMaskUtil.isSet(visibleData, 0x02));
		disabledDataMap.put(Supercal5DataLogTotalizers.INPUT_1, !BitMaskUtil.isSet(visibleData, 0x04));
		disabledDataMap.put(Supercal5DataLogTotalizers.INPUT_2, !BitMaskUtil.isSet(visibleData, 0x08));
		disabledDataMap.put(Supercal5DataLogTotalizers.INPUT_3, !BitMaskUtil.isSet(visibleData, 0x10));
		disabledDataMap.put(Supercal5DataLogTotalizers.INPUT_4, !BitMaskUtil.isSet(visibleData, 0x20));
		disabledDataMap.put(Supercal5DataLogTotalizers.INPUT_5, !BitMaskUtil.isSet(visibleData, 0x40));
		disabledDataMap.put(Supercal5DataLogTotalizers.INPUT_6, !BitMaskUtil.isSet(visibleData, 0x80));
		return disabledDataMap;
	}

	@Override
	public String getName() {
		return myHistory.getName();
	}

	/**
	 * Created on first use with a fresh grid and reused afterwards. onMemoryChanged and
	 * restrictUiControlls call this, so they create the factory if it does not exist yet.
	 */
	public FxNodeFactory<Datalog<T>> getNodeFactory() {
		if (historyCfgNodeFactory == null) {
			historyCfgNodeFactory = new HistoryCfgNodeFactory<T>(new DatalogCalculatorGrid<T>());
		}
		return historyCfgNodeFactory;
	}

	public String getConfigurationString() {
		return myHistory.getSelectedValuesBitmaskList();
	}

	/**
	 * Each setter updates History first and then the bound configuration object. Every setter
	 * leaves the configuration object alone if no configuration record has arrived
	 * yet.
	 */
	@Override
	public void setNextStorage(MbusDateTime nextStorage) {
		myHistory.setNextStorage(nextStorage);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setNextStorage(nextStorage);
		}
	}

	@Override
	public void setStorageNumber(Long storageNumber) {
		myHistory.setStorageNumber(storageNumber);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStorageNumber(storageNumber);
		}
	}

	@Override
	public void setStorageCount(Long storageCount) {
		myHistory.setStorageCount(storageCount);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStorageCount(storageCount);
		}
	}

	@Override
	public void setStoragePeriodUnit(Long storagePeriodUnit) {
		myHistory.setStoragePeriodUnit(storagePeriodUnit);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStoragePeriodUnit(storagePeriodUnit);
		}
	}

	@Override
	public void setStoragePeriodValue(Long storagePeriodValue) {
		myHistory.setStoragePeriodValue(storagePeriodValue);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStoragePeriodValue(storagePeriodValue);
		}
	}

	@Override
	public void setSelectedValues(Long selectedValues) {
		myHistory.setSelectedValues(selectedValues);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setSelectedValues(selectedValues);
		}
	}

	/**
	 * Pushes the current History into the UI at once; later configuration changes refresh it again
	 * through setInitialVaues.
	 */
	public void setHistoryConfigUi(DatalogConfiguratorUI<T> cfgUi, DatalogCalculatorGrid<T> parent) {
		myUI = cfgUi;
		myUI.setUiElementsData(myHistory);
	}

	public History<T> getHistory() {
		return myHistory;
	}
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	@Override
	public void onMemoryChanged(long freeMemory) {
		// Forwards only once the node factory has built a grid. The freeMemory value itself is not
		// passed on.
		if (((HistoryCfgNodeFactory)getNodeFactory()).getGrid()!=null) {
			((HistoryCfgNodeFactory)getNodeFactory()).getGrid().onMemoryChanged();
		}
		
	}

	@Override
	public void restrictUiControlls(boolean restrict) {
		// Does nothing until the grid exists; otherwise the restrict flag goes to the grid's radio
		// controls.
		if (((HistoryCfgNodeFactory)getNodeFactory()).getGrid()!=null) {
			((HistoryCfgNodeFactory)getNodeFactory()).getGrid().restrictUiControllsStxRadio(restrict);
		}
	}
}
