/*
 * Declares how a SupercomP impulse input configurator reads and writes its view. T is the
 * totalizer unit enum and V the pulse factor display unit enum, both carrying integer codes.
 * Setters fill the choices, the property getters expose current values for binding, and the
 * convert methods map a device integer code back to one of the units supplied earlier.
 */
package com.prividex.devices.supercomp.osgi.inputsoutputs;

import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.PulseFactorProvider;
import com.prividex.tasks.supercomp.SupercomPActiveState;
import com.prividex.tasks.supercomp.SupercomPCounterMode;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PulseFactor;

import java.util.Collection;
import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.scene.control.CheckBox;

public interface ImpulseInputConfiguratorUI<T extends IntegerValueEnum & NamedEnum & PulseFactorProvider<? extends Enum<?>>, V extends Enum<V> & IntegerValueEnum & ITranslateableEnum & PhysicalQuantity<PulseFactor>>
{

	void setValidDeviceTypes(Collection<EN13757_DeviceType> deviceTypes);

	QuantifiedDouble getPulseFactor();

	QuantifiedDouble getTotalizer();

	QuantifiedDouble getReversalTotalizer();

	QuantifiedInteger getIdentificationNumber();

	Property<EN13757_DeviceType> getDeviceType();

	Property<Date> getDateOfLastFraud();

	void setDateOfLastFraud(MbusDate date);

	QuantifiedInteger getDurationOfLastFraud();

	/**
	 * Supplies the totalizer unit choices and the codes convertUnit can resolve.
	 */
	void setValidUnits(T[] units);

	void setValidPulseFactorUnits(V[] units);

	Property<T> getTotalizerUnit();

	Property<V> getPulseFactorUnit();

	void setPulseFactorUnit(V unit);

	void setTotalizerUnit(T unit);

	Property<Boolean> getResetValues();

	/**
	 * Maps an integer code to a unit given earlier to setValidUnits.
	 */
	T convertUnit(Integer val);

	V convertPulseFactorUnit(Integer val);
	
	/**
	 * disable locks the editable fields; showWarning asks for a warning marker when they are
	 * locked.
	 */
	void updateUiComponents(boolean disable,boolean showWarning);
	
	Property<SupercomPActiveState> getCbxReversalMode();
	Property<SupercomPActiveState> getCbxFraudMode();
	Property<SupercomPCounterMode> getReversalCbxCounterType();
	
	void updateErros();

	BooleanProperty getSavedTotalizerValuesDisabled();

	BooleanProperty getSavedReversalTotalizerValuesDisabled();

	CheckBox getCbSetSavedTotalizerValues();

	CheckBox getCbSetSavedReversalTotalizerValues();

	BooleanProperty getCbResetFraudProperty();

}
