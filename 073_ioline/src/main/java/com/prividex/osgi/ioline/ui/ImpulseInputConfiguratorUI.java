/*
 * Contract for an impulse-input configuration view. Callers supply the allowed device types and
 * units, then read and bind the returned properties. convertUnit and convertPulseFactorUnit map
 * stored integer codes back to the unit enums registered through setValidUnits and
 * setValidPulseFactorUnits.
 */
package com.prividex.osgi.ioline.ui;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.PulseFactorProvider;
import com.prividex.units.conversion.PhysicalQuantity;

import java.util.Collection;

import javafx.beans.property.Property;

public interface ImpulseInputConfiguratorUI<T extends IntegerValueEnum&NamedEnum&PulseFactorProvider<? extends Enum<?>>,  V extends Enum<V> & IntegerValueEnum & ITranslateableEnum<V> & PhysicalQuantity<V> > {

	void setValidDeviceTypes(Collection<EN13757_DeviceType> deviceTypes);

	Property<Number> getPulseFactor();

	Property<Number> getTotalizer();

	Property<Number> getIdentificationNumber();

	Property<EN13757_DeviceType> getDeviceType();

	void setValidUnits(T[] energyUnits);

	void setValidPulseFactorUnits(V[] volumeUnits);

	Property<T> getTotalizerUnit();

	Property<V> getPulseFactorUnit();

	void setPulseFactorUnit(V unit);

	void setTotalizerUnit(T unit);
	
	Property<Boolean> getResetValues();

	/**
	 * In ImpulseInputConfigUiImpl, a code that is not among the registered units yields null.
	 */
	T convertUnit(Integer value);

	V convertPulseFactorUnit(Integer value);

	/**
	 * Sets the unit of the pulse-factor value itself, apart from the display-unit selection.
	 */
	void setNativePulseFactorUnit(PhysicalQuantity<PhysicalQuantity<?>> physicalUnit);
}
