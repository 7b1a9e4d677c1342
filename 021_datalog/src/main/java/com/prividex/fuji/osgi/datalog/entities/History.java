/*
 * Holds a history datalog's index, type, translator and configurators, plus a map and a number
 * property describing which records are visible. The constructor builds one HistoryConfigurator,
 * which getCurrentConfigurator picks lazily on first use. Storage sizes are read from totalizer
 * constants.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.supercal5.Supercal5DataLogTotalizers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class History< T extends Enum< T > & DataLogEnum<T> & BitMaskEnum > extends Datalog< T > {
	private static final Logger LOG = LoggerFactory.getLogger(History.class);
	
	private int myIndex;	
	HistoryConfigurator< T > myConfigurator;
	Collection< Configurator< Datalog< T > > > myConfigurators = new ArrayList< Configurator< Datalog< T > > >();
	private Map<BitMaskEnum, Boolean> visibleRecordsMap = new HashMap<>();
	private LongProperty visibleDataProperty = new SimpleLongProperty(0L);

	public History( int index, BufferedMBusDataConnection myConn, Translator translator, T type ) {
		myIndex = index;
		// type and translator are assigned before the HistoryConfigurator receives this object.
		this.type = type;
		this.translator = translator;
		// The list was just created empty, so exactly one configurator is added and
		// iterator().next() in getCurrentConfigurator always finds it.
		if( myConfigurators.size() == 0 ) {
			myConfigurators.add( new HistoryConfigurator< T >( this, myConn ) );			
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
	public HistoryConfigurator< T > getCurrentConfigurator() {
		if( myConfigurator == null ) {
			setCurrentConfigurator( getConfigurators().iterator().next() );
			LOG.debug( "Reset config to " + myConfigurator.getName() );
		}
		return myConfigurator;
	}
	
	public void setCurrentConfigurator( Configurator< Datalog< T > > configurator ) {
		myConfigurator = (HistoryConfigurator< T > ) configurator;
	}
	
	@Override
	public int getRecordStorageSize(BitMaskEnum bitMaskEnum) {
		// Any BitMaskEnum other than a totalizer constant makes this cast throw
		// ClassCastException.
		return ((Supercal5DataLogTotalizers) bitMaskEnum).getStorageSize();
	}

	public Map<BitMaskEnum, Boolean> getVisibleRecordsMap() {
		return visibleRecordsMap;
	}

	public void setVisibleRecordsMap(Map<BitMaskEnum, Boolean> visibleRecordsMap) {
		// Replaces the map reference, so this object and the caller share the map passed in.
		this.visibleRecordsMap = visibleRecordsMap;
	}

	public LongProperty getVisibleDataProperty() {
		return visibleDataProperty;
	}

	public void setVisibleDataProperty(LongProperty visibleDataProperty) {
		// Copies the value into the existing property instead of replacing it, so listeners and
		// bindings on visibleDataProperty keep working and see the change; the argument itself is
		// not kept.
		this.visibleDataProperty.setValue(visibleDataProperty.getValue());
	}

}
