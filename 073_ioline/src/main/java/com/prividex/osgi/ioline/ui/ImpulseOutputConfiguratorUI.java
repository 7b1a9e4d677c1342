/*
 * Contract for an impulse-output configuration view: a pulse factor, a source selection, and a
 * display unit chosen among the units registered through setValidPulseFactorUnits, which
 * convertPulseFactorUnit maps back from integer codes.
 */
package com.prividex.osgi.ioline.ui;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;

public interface ImpulseOutputConfiguratorUI<T extends IntegerValueEnum,  V extends Enum<V> & IntegerValueEnum & ITranslateableEnum<V> & PhysicalQuantity<V> > {
	Property<Number> getPulseFactor();

	ObjectProperty<T> getSource();

	Property<V> getDisplayUnit();

	void setPulseFactorUnit(V unit);

	void setValidPulseFactorUnits(V[] units);

	V convertPulseFactorUnit(Integer value);
	
	void setNativePulseFactorUnit(PhysicalQuantity<PhysicalQuantity<?>> physicalUnit);
}
