/*
 * Volume value holder for the meter, with a value and a unit bound to meter records by the given
 * keys, plus an override flag. The constructor sets the default unit and then calls the inherited
 * init. The unit choices are all of the volume unit enum.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.tariffs.api.dto.Volume;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.supercal5.Supercal5VolumeUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SuperCal731Volume extends Volume<Supercal5VolumeUnit> {

	@BoundMBusRecord("Volume-0-0-0-0")
	private final IntegerProperty value = new SimpleIntegerProperty(0);

	@BoundMBusRecord("VolumeUnit-0-0-0-0")
	private final ObjectProperty<NamedEnum> unit = new SimpleObjectProperty<>();

	/**
	 * Starts false and is exposed through the overridden accessor.
	 */
	private final BooleanProperty overrideValues = new SimpleBooleanProperty(false);

	public SuperCal731Volume() {
		super();
		// The default unit is set before init runs.
		setUnit(Supercal5VolumeUnit.UNIT_0_01_M3);
		init();
	}

	public IntegerProperty valueProperty() {
		return value;
	}

	public ObjectProperty<NamedEnum> unitProperty() {
		return unit;
	}

	@Override
	public BooleanProperty overridePropery() {
		return overrideValues;
	}

	@Override
	public ObservableList<NamedEnum> getValues() {
		// Returns a new list on each call, holding every unit constant in enum order.
		return FXCollections.observableArrayList(Supercal5VolumeUnit.values());
	}

}
