/*
 * Keeps a Peak datalog in step with the device's datalog configuration record on an M-Bus
 * connection, and forwards UI restriction and memory events to the peak configuration grid and
 * pane. The constructor first reads the record once, then binds the configuration property so that
 * later values are copied into the Peak and any attached UI. The setters carry UI edits the other
 * way, into the Peak and the bound configuration object. The UI helpers act only on a grid or pane
 * that the lazily built node factory has already created.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.views.configurators.PeakCfgNodeFactory;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PeakConfigurator contain the internal representation of the configuration
 * parameters for a specific Peak type.<br>
 * Client classes can access and configure Peak specific parameters through this
 * class<br>
 * <br>
 * The class also provides
 * {@link #getNodeFactory() a node factory} for the peak configuration UI.
 */
public class PeakConfigurator<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> implements Configurator<Datalog<T>>, GenericConfigurator {
	protected static final Logger LOG = LoggerFactory.getLogger(PeakConfigurator.class);
	private Peak<T> myPeak;
	private BufferedMBusDataConnection myConn;
	private DatalogConfiguratorUI<T> myUI;
	/**
	 * Null until a configuration record is read or bound; the setters write into this same object.
	 */
	private ObjectProperty<DataLogConfiguration> dlConfigProperty = new SimpleObjectProperty<DataLogConfiguration>();
	private PeakCfgNodeFactory<T> peakCfgNodeFactory;
	private PropertyChangeSupport pcs;

	/**
	 * Loading happens before binding, so that first set runs with no listener registered and
	 * setInitialVaues copies the values itself. After binding, the listener handles each new
	 * value.
	 */
	public PeakConfigurator(Peak<T> dataLog, BufferedMBusDataConnection conn) {
		myPeak = dataLog;
		myConn = conn;
		pcs = new PropertyChangeSupport(this);
		setInitialVaues();
		bindProperties();
	}

	private void setInitialVaues() {
		// The record value is cast to DataLogConfiguration, so a record of another type throws
		// ClassCastException. A missing record leaves the property null and the Peak unchanged.
		IMbusRecord dlcRec = myConn.getRecord(myPeak.getType().getCfgMbusKey());
		if (dlcRec != null) {
			dlConfigProperty.set((DataLogConfiguration) dlcRec.getValueAsObject());
			setInitialVaues(dlConfigProperty.get());
		}

	}

	/**
	 * Copies the six storage fields into the Peak and refreshes the UI if one is attached. A null
	 * configuration changes nothing.
	 */
	private void setInitialVaues(DataLogConfiguration dlConfiguration) {

		if (myPeak != null && dlConfiguration != null) {
			myPeak.setNextStorage(dlConfiguration.getNextStorage());
			myPeak.setSelectedValues(dlConfiguration.getSelectedValues());
			myPeak.setStorageCount(dlConfiguration.getStorageCount());
			myPeak.setStorageNumber(dlConfiguration.getStorageNumber());
			myPeak.setStoragePeriodUnit(dlConfiguration.getStoragePeriodUnit());
			myPeak.setStoragePeriodValue(dlConfiguration.getStoragePeriodValue());
			if (myUI != null) {
				myUI.setUiElementsData(myPeak);
			}
		}
	}

	/**
	 * The listener is registered even if binding fails with IllegalAccessException. A repeated
	 * call adds a second listener.
	 */
	public void bindProperties() {
		try {
			myConn.bindProperty(dlConfigProperty, this, Arrays.asList(myPeak.getType().getCfgMbusKey().toString()));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		dlConfigProperty.addListener((observable, oldValue, newValue) -> {

			LOG.info("New Peak Configuration");
			setInitialVaues(newValue);

		});
	}

	@Override
	public String getName() {
		return myPeak.getName();
	}

	/**
	 * Built on first use with its own grid and reused afterwards. Every UI helper below goes
	 * through this method, so calling any of them creates the factory even if no UI has been
	 * shown.
	 */
	public FxNodeFactory<Datalog<T>> getNodeFactory() {
		if (peakCfgNodeFactory == null) {
			peakCfgNodeFactory = new PeakCfgNodeFactory<T>(new DatalogCalculatorGrid<T>());
		}
		return peakCfgNodeFactory;
	}

	public String getConfigurationString() {
		return myPeak.getSelectedValuesBitmaskList();
	}

	/**
	 * Each setter updates the peak first and then the bound configuration object. The configuration
	 * object is only updated once a configuration record has been received.
	 */
	@Override
	public void setNextStorage(MbusDateTime nextStorage) {
		myPeak.setNextStorage(nextStorage);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setNextStorage(nextStorage);
		}
	}

	@Override
	public void setStorageNumber(Long storageNumber) {
		myPeak.setStorageNumber(storageNumber);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStorageNumber(storageNumber);
		}
	}

	@Override
	public void setStorageCount(Long storageCount) {
		myPeak.setStorageCount(storageCount);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStorageCount(storageCount);
		}
	}

	@Override
	public void setStoragePeriodUnit(Long storagePeriodUnit) {
		myPeak.setStoragePeriodUnit(storagePeriodUnit);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStoragePeriodUnit(storagePeriodUnit);
		}
	}

	@Override
	public void setStoragePeriodValue(Long storagePeriodValue) {
		myPeak.setStoragePeriodValue(storagePeriodValue);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setStoragePeriodValue(storagePeriodValue);
		}
	}

	@Override
	public void setSelectedValues(Long selectedValues) {
		myPeak.setSelectedValues(selectedValues);
		if (dlConfigProperty.getValue()!=null) {
			dlConfigProperty.getValue().setSelectedValues(selectedValues);
		}
	}

	/**
	 * Each of these helpers does nothing while the factory has no grid or configuration pane yet.
	 */
	private void updateCheckboxes() {
		if (((PeakCfgNodeFactory)getNodeFactory()).getGrid()!=null) {
			((PeakCfgNodeFactory)getNodeFactory()).getGrid().updatePeakCheckboxes();
		}
	
		
	}
	private void updateFreuencyValues() {
		if (((PeakCfgNodeFactory)getNodeFactory()).getCfgPane()!=null) {
			((PeakCfgNodeFactory)getNodeFactory()).getCfgPane().updatePeakAvaialbleFrequency();

		}
	}
	private void updateControlsState() {
		if (((PeakCfgNodeFactory)getNodeFactory()).getGrid()!=null) {
			((PeakCfgNodeFactory)getNodeFactory()).getGrid().updateControlsState();
		}
		if (((PeakCfgNodeFactory)getNodeFactory()).getCfgPane()!=null) {
			((PeakCfgNodeFactory)getNodeFactory()).getCfgPane().updateControlsState();

		}
		
	}
	/**
	 * Shows the Peak's current values immediately; later configuration changes refresh the same
	 * UI.
	 */
	public void setPeakConfigUi(DatalogConfiguratorUI<T> datalogConfiguratorUI, DatalogCalculatorGrid<T> parent) {
		myUI = datalogConfiguratorUI;
		myUI.setUiElementsData(myPeak);

	}

	public Peak<T> getPeak() {
		return myPeak;
	}
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	/**
	 * Refreshes available frequencies first, then checkboxes, then control states. A null Peak
	 * skips all three.
	 */
	public void restrictPeakUiControlls() {
		if (myPeak == null) {
			return;
		}
		updateFreuencyValues();
		updateCheckboxes();
		updateControlsState();
	}

	@Override
	public void restrictUiControlls(boolean restrict) {
		// Passes the flag to the grid's radio controls, and does nothing until that grid exists.
		if (((PeakCfgNodeFactory) getNodeFactory()).getGrid() != null) {
			((PeakCfgNodeFactory) getNodeFactory()).getGrid().restrictUiControllsStxRadio(restrict);
		}
	}

	@Override
	public void onMemoryChanged(long freeMemory) {
		// The freeMemory argument is not forwarded; the grid is only told that memory changed.
		if (((PeakCfgNodeFactory)getNodeFactory()).getGrid()!=null) {
			((PeakCfgNodeFactory)getNodeFactory()).getGrid().onMemoryChanged();
		}
		
	}

}
