/*
 * Links an event datalog to the device data connection. On construction it reads the configuration
 * record and the event log record once and copies counters into the Events object, forcing its
 * selected values to DATE plus ITEM and its period to six months. It then binds both records to
 * properties whose listeners repeat that copying. The setters write into both Events and the held
 * configuration, and the UI hooks forward to the lazily built node factory's grid.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.views.configurators.EventsCfgNodeFactory;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.device.supercal5.DataLogConfiguration;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.supercal5.Supercal5DataLogEventData;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;
import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriodUnit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsConfigurator< T extends Enum< T > & DataLogEnum< T > & BitMaskEnum > implements Configurator< Datalog< T > >, GenericConfigurator {		
	protected static final Logger LOG = LoggerFactory.getLogger( EventsConfigurator.class );				
	private Events< T > myEvents;
	private BufferedMBusDataConnection myConn;
	/**
	 * The setters below change this object's fields in place, which does not fire this property's
	 * listener.
	 */
	private ObjectProperty< DataLogConfiguration > dlConfigProperty = new SimpleObjectProperty< DataLogConfiguration >(); //current datalog configuration
	private DatalogConfiguratorUI< T > myUI;
	private EventsCfgNodeFactory<T> eventsCfgNodeFactory;	
	/**
	 * Fixed selection written into Events whenever a configuration is applied: the sum of the DATE
	 * and ITEM masks.
	 */
	private final long selectedValues = Supercal5DataLogEventData.DATE.getMask().longValue() + Supercal5DataLogEventData.ITEM.getMask().longValue();
	private final long storagePeriod = Supercal5DataLogStoragePeriod.SIXMONTHS.getDefaultValue();
	private final long storagePeriodUnit = Supercal5DataLogStoragePeriodUnit.UNIT_MONTH.getValue();
	/**
	 * Key of the record carrying the event log's selected-values number; both the initial read and
	 * the binding use it.
	 */
	private final String eventLogMbusKey = "DeviceSpecificValue23-0-0-0-0";
	private LongProperty selectedValuesProperty = new SimpleLongProperty();

	private PropertyChangeSupport pcs;
		
	public EventsConfigurator( Events< T > events, BufferedMBusDataConnection conn ) {
		myEvents = events;
		myConn = conn;		
		pcs = new PropertyChangeSupport( this );
		
		// Reading the current records before binding fills the Events object even before any
		// update arrives.
		setInitialVaues();
		bindProperties();
	}
	
	private void setInitialVaues(){
		IMbusRecord dlcRec = myConn.getRecord(myEvents.getType().getCfgMbusKey());
		// Without a configuration record nothing is applied here, not even the event log
		// selection; that waits for a bound update.
		if(dlcRec != null){
			dlConfigProperty.set((DataLogConfiguration) dlcRec.getValueAsObject());
			setInitialVaues(dlConfigProperty.get());
		}
	}
	
	private void setInitialVaues(DataLogConfiguration dlConfiguration){
		if(myConn.getRecord(eventLogMbusKey) != null){
			myEvents.setSelectedRecordedValues(new SimpleLongProperty(myConn.getRecord(eventLogMbusKey).getValueAsLong()));
		}		
		
		// Counters come from the device configuration, while selected values and storage period
		// are always overwritten with this class's fixed values.
		if(dlConfiguration != null){			
			myEvents.setNextStorage(dlConfiguration.getNextStorage());
			myEvents.setStorageCount(dlConfiguration.getStorageCount());
			myEvents.setStorageNumber(dlConfiguration.getStorageNumber());
			myEvents.setSelectedValues(selectedValues);
			myEvents.setStoragePeriodValue(storagePeriod);
			myEvents.setStoragePeriodUnit(storagePeriodUnit);			
		}		
		
		// myUI is null during construction, so the UI is only refreshed after setEventsConfigUi.
		if(myUI != null){
			myUI.setUiElementsData(myEvents);
		}
		
	}

	public void bindProperties() {
		// A failed binding only prints the trace; the listeners below are attached either way.
		try {
			myConn.bindProperty( dlConfigProperty, this, Arrays.asList( myEvents.getType().getCfgMbusKey().toString() ) );			
			myConn.bindProperty(selectedValuesProperty, this, Arrays.asList(eventLogMbusKey));
		} catch ( IllegalAccessException e ) {
			e.printStackTrace();
		}		
		// A new configuration, even null, reruns the apply step; with null only the event log
		// selection and the UI refresh happen.
		dlConfigProperty.addListener( (observable, oldValue, newValue) -> {
			LOG.info( "New EventLog Configuration" );			
			setInitialVaues(newValue);	
		});
		selectedValuesProperty.addListener( (observable, oldValue, newValue) -> {
			LOG.info( "New EventLog SelectedValues Configuration" );
			// take the value from the record if present, otherwise the new incoming value
			if(myConn.getRecord(eventLogMbusKey) != null){
				myEvents.setSelectedRecordedValues(new SimpleLongProperty(myConn.getRecord(eventLogMbusKey).getValueAsLong()));
			} else {
				myEvents.setSelectedRecordedValues(new SimpleLongProperty(newValue.longValue()));
			}				
		});
	}
	
	
	@Override
	public String getName( ) {
		return myEvents.getName();
	}
	
	public FxNodeFactory< Datalog< T > > getNodeFactory( ) {
		// Built once and cached, so every call returns the same factory and grid.
		if(eventsCfgNodeFactory == null){
			eventsCfgNodeFactory =  new EventsCfgNodeFactory< T > (new DatalogCalculatorGrid< T >());
		}
		return ( FxNodeFactory< Datalog< T > > ) eventsCfgNodeFactory;
	}
	
	public String getConfigurationString( ) {
		return myEvents.getSelectedValuesBitmaskList();
	}
	
	@Override
	public void setNextStorage(MbusDateTime nextStorage){
		// Each of these three setters updates Events and, once a configuration has been read, the
		// same field of that configuration object.
		myEvents.setNextStorage(nextStorage);
		if(dlConfigProperty.getValue() != null){
			dlConfigProperty.getValue().setNextStorage(nextStorage);
		}
	}
	
	@Override
	public void setStorageNumber(Long storageNumber){
		myEvents.setStorageNumber(storageNumber);
		if(dlConfigProperty.getValue() != null){
			dlConfigProperty.getValue().setStorageNumber(storageNumber);
		}		
	}
	
	@Override
	public void setStorageCount(Long storageCount){
		myEvents.setStorageCount(storageCount);
		if(dlConfigProperty.getValue() != null){
			dlConfigProperty.getValue().setStorageCount(storageCount);
		}
	}
	
	@Override
	public void setStoragePeriodValue(Long storagePeriodValue){
		
	}
	
	@Override
	public void setStoragePeriodUnit(Long storagePeriodUnit){
		
	}
	
	@Override
	public void setSelectedValues(Long selectedValues){
		// the events' selected values are set to a different value first, then to the fixed ones
		selectedValuesProperty.set(selectedValues);		
		myEvents.setSelectedValues(this.selectedValues+1L);
		myEvents.setSelectedValues(this.selectedValues);
	}
	
	public void setEventsConfigUi(DatalogConfiguratorUI< T > cfgUi, DatalogCalculatorGrid< T > parent){
		myUI = cfgUi;
		// The UI is filled at once with the current Events data; later configuration updates
		// refresh it through setInitialVaues.
		myUI.setUiElementsData(myEvents);
	}
	
	public Events<T> getEvents(){
		return myEvents;
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}
	
	@Override
	public void onMemoryChanged(long freeMemory){
		// getNodeFactory creates the factory if needed; the call only reaches the grid once the
		// factory holds one.
		if(((EventsCfgNodeFactory)getNodeFactory()).getGrid() != null){
			((EventsCfgNodeFactory) getNodeFactory()).getGrid().onMemoryChanged();
		}
	}
	
	@Override
	public void restrictUiControlls(boolean restrict){
		// Forwards the flag to the grid's radio restriction, skipped while no grid exists.
		if(((EventsCfgNodeFactory)getNodeFactory()).getGrid() != null){
			((EventsCfgNodeFactory) getNodeFactory()).getGrid().restrictUiControllsStxRadio(restrict);
		}
	}		
}
