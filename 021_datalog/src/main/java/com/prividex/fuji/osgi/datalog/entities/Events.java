/*
 * Holds an event datalog: its index, type, translator, a bit pattern of recorded values and one
 * configurator. The constructor builds an EventsConfigurator, which reads device records through
 * the connection and writes counters and selections back into this object. getCurrentConfigurator
 * picks that configurator lazily, and the selected-values methods decode the bit pattern against
 * the type's series.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercal5.Supercal5DataLogEventData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Events< T extends Enum< T > & DataLogEnum< T > & BitMaskEnum> extends Datalog< T > {
	private static final Logger LOG = LoggerFactory.getLogger(Events.class);
	
	private int myIndex;	
	EventsConfigurator< T > myConfigurator;
	Collection< Configurator< Datalog< T > > > myConfigurators = new ArrayList< Configurator< Datalog< T > > >();		
	/**
	 * setSelectedRecordedValues swaps this whole property object, so a listener on an earlier
	 * object sees no later value.
	 */
	private LongProperty selectedRecordedValues = new SimpleLongProperty(); // a number whose binary format specify the recorded values
	
	
	public Events( int index, BufferedMBusDataConnection myConn, Translator translator, T type) {
		myIndex = index;
		// Must be set before the configurator is built, since the EventsConfigurator constructor
		// already calls getType() to find the configuration record.
		this.type = type;	
		this.translator = translator;
		
		// The list was just created empty, so one configurator is always added and
		// iterator().next() in getCurrentConfigurator finds it.
		if( myConfigurators.size() == 0 ) {
			myConfigurators.add( new EventsConfigurator< T >( this, myConn ) );				
		}
	}
	
	@Override
	public int getIndex() {
		return myIndex;
	}
	
	public String getConfiguration() {
		return getCurrentConfigurator().getConfigurationString();		
	}
	
	@Override
	public String getName() {	
		return getUiString(getType());
	}

	public Collection< Configurator< Datalog< T > > > getConfigurators() {
		return myConfigurators;
	}
	
	@Override
	public EventsConfigurator< T > getCurrentConfigurator() {
		if( myConfigurator == null ) {
			setCurrentConfigurator( getConfigurators().iterator().next() );
			LOG.debug( "Reset config to " + myConfigurator.getName() );
		}
		return myConfigurator;
	}
	
	public void setCurrentConfigurator( Configurator< Datalog< T > > configurator ) {
		myConfigurator = (EventsConfigurator< T > ) configurator;
	}

	@Override
	public int getRecordedValuesTotalMemory() {
		int sum = 0;
		// Counts every event data kind, whether selected or not.
		for ( Supercal5DataLogEventData bm : Supercal5DataLogEventData.values() ) {
			sum += bm.getStorageSize();
		}
		return sum;
	}


	@Override
	public int getRecordStorageSize(BitMaskEnum bitMaskEnum) {
		// Any BitMaskEnum other than an event data constant makes this cast throw
		// ClassCastException.
		return ((Supercal5DataLogEventData) (Object) bitMaskEnum).getStorageSize();
	}


	@Override
	public List<BitMaskEnum> toBitmaskSelectedValues() {
		// The type must implement DataLogSeriesEnum; each series entry whose bit isSet in the
		// selected number is kept, in series order.
		int length = ((DataLogSeriesEnum) getType()).getSeries().length;
		List<BitMaskEnum> ret = new ArrayList<>();
		for (int i = 0; i < length; i++) {			
			if (((DataLogSeriesEnum) getType()).getSeries()[i].isSet(selectedRecordedValues.longValue())) {
				ret.add((BitMaskEnum) ((DataLogSeriesEnum) getType()).getSeries()[i]);
			}
		}
		return ret;
	}
	@Override
	public Long getSelectedValues() {
		return selectedRecordedValues.longValue();
	}

	/**
	 * Static, so all instances share one property holding "-".
	 */
	private static final StringProperty noTimeSpan = new SimpleStringProperty("-");

	@Override
	public StringProperty storageTimeSpanProperty() {
		return noTimeSpan;
	}

	public void setSelectedRecordedValues(LongProperty selectedRecordedValues) {
		this.selectedRecordedValues = selectedRecordedValues;
	}

}
