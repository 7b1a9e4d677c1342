/*
 * Connects one SuperCal731 tariff to two live totalizer readings and to the tariff editing form.
 * The constructor derives the energy and volume record names from the tariff index, copies the
 * current record values into two properties, then binds those properties to the data connection.
 * When the form is attached, setTariffConfigUi ties each form field's unit to its property,
 * applies a nine-digit integer format, seeds the field with the record value and then binds field
 * and property in both directions. After that, meter updates and user edits flow through the same
 * property.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.ui.tariffs.TariffBasicParameters;
import com.prividex.fuji.osgi.ui.tariffs.TariffConfigurator;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedNumberField;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.osgi.details.api.FxNodeFactory;

import java.util.Arrays;

import javafx.beans.property.Property;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5TariffConfigurator implements TariffConfigurator<Tariff> {

	private static final Logger LOG = LoggerFactory.getLogger(Sc5TariffConfigurator.class);
	private static final int TOTALIZER_MAX = 999999999;

	private Supercal731DataConnection myConn;

	private FxUnitService unitService;

	private SuperCal731Tariff myTariff;
	private TariffBasicParameters myUi;

	private QuantifiedDoubleProperty energyTotalizer = new QuantifiedDoubleProperty(0d);

	private QuantifiedDoubleProperty volumeTotalizer = new QuantifiedDoubleProperty(0d);

	private int myIndex;

	/**
	 * Record names follow the pattern Name-0-index-0-0, so tariff index 2 gives Energy-0-2-0-0 and
	 * Volume-0-2-0-0.
	 */
	private final String recNameSuffix, energyRecName, volumeRecName;

	public Sc5TariffConfigurator(SuperCal731Tariff superCal731Tariff,
            Supercal731DataConnection supercal731DataConnection, FxUnitService unitService) {
		myConn = supercal731DataConnection;
		this.unitService = unitService;
		myTariff = superCal731Tariff;
		myIndex = myTariff.getIndex();
		recNameSuffix = "-0-" + myIndex + "-0-0"; //$NON-NLS-1$ //$NON-NLS-2$
		energyRecName = "Energy" + recNameSuffix; //$NON-NLS-1$
		volumeRecName = "Volume" + recNameSuffix; //$NON-NLS-1$
		// Values are read before binding, so the properties already hold the record values when
		// the connection starts updating them.
		setInitialValues();
		bindDbProperties();
	}

	private void bindDbProperties() {
		try {
			myConn.bindProperty(energyTotalizer, this, Arrays.asList(energyRecName));
			myConn.bindProperty(volumeTotalizer, this, Arrays.asList(volumeRecName));

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void setInitialValues() {
		energyTotalizer.setValue(myConn.getRecord(energyRecName).getValueAsDouble());
		volumeTotalizer.setValue(myConn.getRecord(volumeRecName).getValueAsDouble());
	}
	public String getOutput() {
		return myTariff.getOutput();
	}

	@Override
	public String getName() {
		// Every instance reports the same fixed name, whatever its index.
		return "TariffType"; //$NON-NLS-1$
	}

	@Override
	public FxNodeFactory<Tariff> getNodeFactory() {
		return new Sc5TariffNodeFactory();
	}

	@Override
	public String getConfigurationString() {
		// For index 2 this yields "Config for 2".
		return "Config for " + myIndex; //$NON-NLS-1$
	}

	@Override
	public void setTariffConfigUi(TariffBasicParameters tariffBasicParameters) {
		myUi = tariffBasicParameters;
		QuantifiedNumberField energy = myUi.getEnergyTotalizer();
		QuantifiedNumberField volume = myUi.getVolumeTotalizer();

		energy.setUnitService(unitService);
		volume.setUnitService(unitService);
		energy.getPhysicalUnitProperty().bind(energyTotalizer.getPhysicalUnitProperty());
		volume.getPhysicalUnitProperty().bind(volumeTotalizer.getPhysicalUnitProperty());

		LOG.debug("Set format for {}", energyRecName);
		// Formatting comes after the unit binding and before seeding the value. Both fields must
		// also be QuantifiedDouble and Property<Number> instances, or the casts fail.
		totalizerFormat((QuantifiedDouble) energy);
		totalizerFormat((QuantifiedDouble) volume);

		energy.setValue(myConn.getRecord(energyRecName).getValueAsDouble());
		volume.setValue(myConn.getRecord(volumeRecName).getValueAsDouble());

		energyTotalizer.bindBidirectional((Property<Number>) energy);
		volumeTotalizer.bindBidirectional((Property<Number>) volume);
	}

	private void defaultFormat(QuantifiedDouble field, String format, int digits) {
		field.setNumDigits(digits);
		defaultFormat(field, format);
	}

	private void defaultFormat(QuantifiedDouble field, String format) {
		field.setFormat(format);
		resetNumber(field);
	}

	private void totalizerFormat(QuantifiedDouble field) {
		defaultFormat(field, "0", 9); //$NON-NLS-1$
	}

	// Changes the value and restores it so the new format is applied
	private void resetNumber(QuantifiedDouble field) {

		Number val = field.getValue();
		// For a value of 42 the field passes through 43 and back, so it sees two changes even
		// though its final value is unchanged.
		field.setValue(1 + val.doubleValue());
		field.setValue(val);

	}

	public QuantifiedDoubleProperty getEnergyTotalizer() {
		return energyTotalizer;
	}

	public QuantifiedDoubleProperty getVolumeTotalizer() {
		return volumeTotalizer;
	}

}
