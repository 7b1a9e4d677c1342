/*
 * Holds the values of one Supercal5 pulse input for the installation protocol and formats them as
 * text. setUpInput fills the properties from connection records keyed by the input's M-Bus index.
 * getConfigurationString renders the id, pulse factor and total with their units, and getTypeName
 * labels the input from myMode. The translator is fetched in the constructor and again lazily in
 * getConfigurationString while it is still missing. Without a translator, getConfigurationString
 * returns an empty string and getTypeName falls back to English labels.
 */
package com.prividex.fuji.osgi.installationProtocol.impl;

import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.supercal5.Supercal5Input;
import com.prividex.tasks.supercal5.Supercal5InputMode;
import com.prividex.tasks.supercal5.Supercal5InputUnit;
import com.prividex.tasks.supercal5.Supercal5PulseFactorUnitType;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class InputModel {

	ObjectProperty<Supercal5PulseFactorUnitType> pulseFactorType = new SimpleObjectProperty<Supercal5PulseFactorUnitType>();
	QuantifiedIntegerProperty inId = new QuantifiedIntegerProperty(0);
	QuantifiedIntegerProperty inDeviceType = new QuantifiedIntegerProperty(0);
	QuantifiedIntegerProperty inUnit = new QuantifiedIntegerProperty(0);
	QuantifiedIntegerProperty inPulseFactorDisplayUnit = new QuantifiedIntegerProperty(0);
	QuantifiedDoubleProperty inPulseFactor = new QuantifiedDoubleProperty(0.0);
	QuantifiedDoubleProperty inTotalizer = new QuantifiedDoubleProperty(0.0);
	Supercal5InputMode myMode;
	private TranslatorFactoryService translatorFactory;

	public InputModel(TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;
		// The field initializer for translator runs before this body even though it is declared
		// further down, so the value set here is not reset to null.
		if (translator == null && translatorFactory != null)
			translator = translatorFactory.getTranslator(Sc5ImpulseConfigurator.class);

	}

	/**
	 * With no translator, a null mode returns "Impulse (State)", matching the final return's
	 * label. Without a translator, any mode other than
	 * slow, including STATE_INPUT, is labelled "Fast".
	 */
	public String getTypeName() {
		if (myMode != null) {
			if (translator == null)
				return "Impulse ("
						+ (Supercal5InputMode.PULSE_INPUT_SLOW.equals(myMode) ? "Slow" : "Fast")
						+ ")";
			else {
				// With a translator, a mode outside the three cases falls through to the state
				// label below.
				switch (myMode) {
					case PULSE_INPUT_FAST:
						return translator.getString("key.impulse") + " ("
								+ translator.getString("key.fast") + ")";
					case PULSE_INPUT_SLOW:
						return translator.getString("key.impulse") + " ("
								+ translator.getString("key.slow") + ")";
					case STATE_INPUT:
						return translator.getString("key.impulse") + " ("
								+ translator.getString("key.state") + ")";
					default:
						break;
				}
			}
		}
		if (translator == null)
			return "Impulse (State)";
		return translator.getString("key.impulse") + " ("
		+ translator.getString("key.state") + ")";
	}

	/**
	 * Shared by both formatting methods; it stays null when the factory is null or returns null.
	 */
	Translator translator = null;

	public String getConfigurationString() {
		if (translator == null && translatorFactory != null)
			translator = translatorFactory.getTranslator(Sc5ImpulseConfigurator.class);

		if (translator == null)
			return "";

		// For example, id 12, pulse factor 2.5 and total 100.0 give " <identification> = 12 ;
		// <pulsefactor> = 2.5 <unit> ; <total> = 100.0 <unit>", with each label taken from the
		// translator.
		return " " + translator.getString("key.identification") + " = " + inId.getValue() + " ; "
				+ translator.getString("key.pulsefactor") + " = " + inPulseFactor.doubleValue()
				+ " " + inPulseFactor.getUnitProperty().getValue() + " ; "
				+ translator.getString("key.total") + " = " + inTotalizer.doubleValue() + " "
				+ inTotalizer.getUnitProperty().getValue();
	}

	public void setUpInput(Supercal731DataConnection myConn, Supercal5Input input, FxUnitService unitService) {
		// Takes the first record present among the Volume, Energy and Dimensionless per-pulse
		// records with suffix -<index>-0-0-0, or 0.0 if none is present; for M-Bus index 2 the
		// first key tried is Volume_PerInputPulseOnChannel0-2-0-0-0.
		inPulseFactor
				.set(myConn
						.getConnectionRecord("Volume_PerInputPulseOnChannel0-" + input.getMbusIndex()
								+ "-0-0-0") != null ? myConn.getConnectionRecord(
						"Volume_PerInputPulseOnChannel0-" + input.getMbusIndex() + "-0-0-0")
						.getValueAsDouble()
						: myConn.getConnectionRecord("Energy_PerInputPulseOnChannel0-"
								+ input.getMbusIndex() + "-0-0-0") != null ? (myConn
								.getConnectionRecord("Energy_PerInputPulseOnChannel0-"
										+ input.getMbusIndex() + "-0-0-0").getValueAsDouble())
								: (myConn.getConnectionRecord("Dimensionless_PerInputPulseOnChannel0-"
										+ input.getMbusIndex() + "-0-0-0") != null ? myConn
										.getConnectionRecord(
												"Dimensionless_PerInputPulseOnChannel0-"
														+ input.getMbusIndex() + "-0-0-0")
										.getValueAsDouble() : 0.0));

		// Read before the totalizer so that iu is known when deciding whether to convert; an
		// unknown unit code, where fromIntegerValue gives null, still stores the raw code in
		// inUnit but leaves the totalizer units and pulseFactorType unchanged.
		IMbusRecord unitRec = myConn.getConnectionRecord("DeviceSpecificValue0-"
				+ input.getMbusIndex() + "-0-0-0");
		Supercal5InputUnit iu = null;
		if (unitRec != null) {
			inUnit.set(unitRec.getValueAsInteger());
			iu = Supercal5InputUnit.fromIntegerValue(unitRec.getValueAsInteger());
			if (iu != null) {
				inTotalizer.setPhysicalUnit(iu.get());
				inTotalizer.setUnit(iu.get().getUnit());
				pulseFactorType.set(iu.getPulseFactorUnit());
			}
		}

		// Uses the same Volume, Energy, Dimensionless order as the pulse factor; null when none
		// exists, which leaves inTotalizer as it was.
		IMbusRecord totRec = myConn.getConnectionRecord("Volume" + "-" + input.getMbusIndex()
				+ "-0-0-0") != null ? myConn.getConnectionRecord("Volume" + "-"
				+ input.getMbusIndex() + "-0-0-0") : (myConn.getConnectionRecord("Energy"
				+ "-" + input.getMbusIndex() + "-0-0-0") != null ? myConn.getConnectionRecord(
				"Energy" + "-" + input.getMbusIndex() + "-0-0-0") : (myConn
				.getConnectionRecord("Dimensionless" + "-" + input.getMbusIndex() + "-0-0-0") != null ? myConn
				.getConnectionRecord("Dimensionless" + "-" + input.getMbusIndex() + "-0-0-0")
				: null));
		if (totRec != null) {

			// Converts the raw total into the input's unit through the unit service only when the
			// unit and the record are the same kind of quantity; otherwise, or with no known unit,
			// the raw value is stored unconverted.
			if (iu != null && iu.get() instanceof Energy && totRec instanceof Energy) {
				Double tmpVal = unitService.getValue(totRec.getValueAsDouble(),
						(PhysicalQuantity) totRec, iu.get());
				inTotalizer.set(tmpVal);

			} else if (iu != null && iu.get() instanceof Volume && totRec instanceof Volume) {
				Double tmpVal = unitService.getValue(totRec.getValueAsDouble(),
						(PhysicalQuantity) totRec, iu.get());
				inTotalizer.set(tmpVal);

			} else if (iu != null && iu.get() instanceof Dimensionless
					&& totRec instanceof Dimensionless) {
				Double tmpVal = unitService.getValue(totRec.getValueAsDouble(),
						(PhysicalQuantity) totRec, iu.get());
				inTotalizer.set(tmpVal);

			} else {
				inTotalizer.set(totRec.getValueAsDouble());
			}

		}

		// The identification, pulse factor display unit and device type records are each optional;
		// a missing record keeps the property at its previous value.
		IMbusRecord idRec = myConn.getConnectionRecord("IdentificationNumber-"
				+ input.getMbusIndex() + "-0-0-0");
		if (idRec != null) {
			inId.set(idRec.getValueAsInteger());
		}

		IMbusRecord pfdUnitRec = myConn.getConnectionRecord("DeviceSpecificValue36-"
				+ input.getMbusIndex() + "-0-0-0");
		if (pfdUnitRec != null) {
			inPulseFactorDisplayUnit.set(pfdUnitRec.getValueAsInteger());
		}

		IMbusRecord devTypeRec = myConn.getConnectionRecord("DeviceType-"
				+ input.getMbusIndex() + "-0-0-0");
		if (devTypeRec != null) {
			inDeviceType.set(devTypeRec.getValueAsInteger());
		}
	}

}
