/*
 * Chooses the record class in three ways: from the unit text in a Drh, from the runtime class of
 * an existing record, or from the type of a PhysicalQuantity. Each method walks an if-else chain
 * in a fixed order and takes the first match, ending in DimensonlessMbusRecord when nothing
 * matches, so every call builds a new record. The second method copies a record with a new value
 * while keeping its class, key, unit, correction factor, codec and raw VIB bytes.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.Duration;
import com.prividex.units.conversion.DurationUnit;
import com.prividex.units.conversion.EnergyPerPulseUnit;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.EnergyUnit;
import com.prividex.units.conversion.Flow;
import com.prividex.units.conversion.FlowUnit;
import com.prividex.units.conversion.Mass;
import com.prividex.units.conversion.MassPerPulseUnit;
import com.prividex.units.conversion.MassPulseFactor;
import com.prividex.units.conversion.Masses;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Power;
import com.prividex.units.conversion.PowerUnit;
import com.prividex.units.conversion.PulsePerEnergyUnit;
import com.prividex.units.conversion.PulsePerMassUnit;
import com.prividex.units.conversion.PulsePerVolumeUnit;
import com.prividex.units.conversion.Temperature;
import com.prividex.units.conversion.Temperatures;
import com.prividex.units.conversion.TextOnlyUnit;
import com.prividex.units.conversion.Volume;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.VolumePulseFactor;
import com.prividex.units.conversion.Volumes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbusRecordFactory {

	private static final Logger LOG = LoggerFactory.getLogger(MbusRecordFactory.class);

	/**
	 * Each unit lookup returns null when the string is not in its family. The first family that
	 * recognises drhParam.unit() wins, so this order decides the class whenever a unit string
	 * belongs to more than one family. Each matching lookup runs twice: once to test and once to
	 * pass its result.
	 */
	public static IMbusRecord createRecord(Drh drhParam, byte[] source) {
		IMbusRecord ret;

		// based on unit, create instance of correct class.
		if (EnergyUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new EnergyMbusRecord(drhParam, source, EnergyUnit.fromUnitString(drhParam.unit()));
		}
		else if (Temperatures.fromUnitString(drhParam.unit()) != null) {
			ret = new TemperatureMbusRecord(drhParam, source, Temperatures.fromUnitString(drhParam.unit()));
		}
		else if (Volumes.fromUnitString(drhParam.unit()) != null) {
			ret = new VolumeMbusRecord(drhParam, source, Volumes.fromUnitString(drhParam.unit()));
		}
		else if (FlowUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new FlowMbusRecord(drhParam, source, FlowUnit.fromUnitString(drhParam.unit()));
		}
		else if (PowerUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new PowerMbusRecord(drhParam, source, PowerUnit.fromUnitString(drhParam.unit()));
		}
		else if (Masses.fromUnitString(drhParam.unit()) != null) {
			ret = new MassMbusRecord(drhParam, source, Masses.fromUnitString(drhParam.unit()));
		}
		else if (VolumePerPulseUnit.fromUnitString(drhParam.unit()) != null) {
			// Both directions of the volume pulse factor map to one record class, and the same
			// holds for energy and mass below.
			ret = new VolumePulseFactorMbusRecord(drhParam, source, VolumePerPulseUnit.fromUnitString(drhParam.unit()));
		}
		else if (PulsePerVolumeUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new VolumePulseFactorMbusRecord(drhParam, source, PulsePerVolumeUnit.fromUnitString(drhParam.unit()));
		}
		else if (EnergyPerPulseUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new EnergyPulseFactorMbusRecord(drhParam, source, EnergyPerPulseUnit.fromUnitString(drhParam.unit()));
		}
		else if (PulsePerEnergyUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new EnergyPulseFactorMbusRecord(drhParam, source, PulsePerEnergyUnit.fromUnitString(drhParam.unit()));
		}
		else if (MassPerPulseUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new MassPulseFactorMbusRecord(drhParam, source, MassPerPulseUnit.fromUnitString(drhParam.unit()));
		}
		else if (PulsePerMassUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new MassPulseFactorMbusRecord(drhParam, source, PulsePerMassUnit.fromUnitString(drhParam.unit()));
		}
		else if (DurationUnit.fromUnitString(drhParam.unit()) != null) {
			ret = new DurationMbusRecord(drhParam, source, DurationUnit.fromUnitString(drhParam.unit()));
		}
		else {
			// Units that no family recognises keep their text through a TextOnlyUnit; the raw cast
			// lets it pass where a typed PhysicalQuantity is expected.
			ret = new DimensonlessMbusRecord(drhParam, source, (PhysicalQuantity) new TextOnlyUnit(drhParam.unit()));
		}
		return ret;
	}

	/**
	 * Gives a record a new value without changing its type. The copy constructors rebuild the key
	 * and duplicate the raw VIB array. Any record not of the listed classes, including a plain
	 * MbusRecord, becomes a DimensonlessMbusRecord.
	 */
	public static IMbusRecord createRecord(IMbusRecord rec, Object value) {
		IMbusRecord ret;

		// based on record type, create instance of correct class.
		if (rec instanceof EnergyMbusRecord) {
			ret = new EnergyMbusRecord((EnergyMbusRecord) rec, value);
		}
		else if (rec instanceof TemperatureMbusRecord) {
			ret = new TemperatureMbusRecord((TemperatureMbusRecord) rec, value);
		}
		else if (rec instanceof VolumeMbusRecord) {
			ret = new VolumeMbusRecord((VolumeMbusRecord) rec, value);
		}
		else if (rec instanceof FlowMbusRecord) {
			ret = new FlowMbusRecord((FlowMbusRecord) rec, value);
		}
		else if (rec instanceof PowerMbusRecord) {
			ret = new PowerMbusRecord((PowerMbusRecord) rec, value);
		}
		else if (rec instanceof MassMbusRecord) {
			ret = new MassMbusRecord((MassMbusRecord) rec, value);
		}
		else if (rec instanceof VolumePulseFactorMbusRecord) {
			ret = new VolumePulseFactorMbusRecord((VolumePulseFactorMbusRecord) rec, value);
		}
		else if (rec instanceof EnergyPulseFactorMbusRecord) {
			ret = new EnergyPulseFactorMbusRecord((EnergyPulseFactorMbusRecord) rec, value);
		}
		else if (rec instanceof MassPulseFactorMbusRecord) {
			ret = new MassPulseFactorMbusRecord((MassPulseFactorMbusRecord) rec, value);
		}
		else if (rec instanceof DurationMbusRecord) {
			ret = new DurationMbusRecord((DurationMbusRecord) rec, value);
		}
		else {
			ret = new DimensonlessMbusRecord(rec, value);
		}
		return ret;
	}

	/**
	 * Here the branch is picked by the quantity type rather than by a unit string. Record classes
	 * implement their quantity interfaces, so a record can be passed as pq, and its correction
	 * factor is then copied. Energy is tested against EnergyUnit, while the other branches test
	 * quantity interfaces such as Temperature or Volume.
	 */
	public static IMbusRecord createRecord(String key, PhysicalQuantity pq, Object value) {
		IMbusRecord ret;

		// based on unit, create instance of correct class.
		if (pq instanceof EnergyUnit) {
			ret = new EnergyMbusRecord(key, value, pq);
		}
		else if (pq instanceof Temperature) {
			ret = new TemperatureMbusRecord(key, value, pq);
		}
		else if (pq instanceof Volume) {
			ret = new VolumeMbusRecord(key, value, pq);
		}
		else if (pq instanceof Flow) {
			ret = new FlowMbusRecord(key, value, pq);
		}
		else if (pq instanceof Power) {
			ret = new PowerMbusRecord(key, value, pq);
		}
		else if (pq instanceof Mass) {
			// A MassMbusRecord passed as pq lands here because it implements Mass.
			ret = new MassMbusRecord(key, value, pq);
		}
		else if (pq instanceof VolumePulseFactor) {
			ret = new VolumePulseFactorMbusRecord(key, value, pq);
		}
		else if (pq instanceof EnergyPulseFactor) {
			ret = new EnergyPulseFactorMbusRecord(key, value, pq);
		}
		else if (pq instanceof MassPulseFactor) {
			ret = new MassPulseFactorMbusRecord(key, value, pq);
		}
		else if (pq instanceof Duration) {
			ret = new DurationMbusRecord(key, value, pq);
		}
		else {
			// Any other quantity, including a TextOnlyUnit, falls through to the dimensionless
			// record.
			ret = new DimensonlessMbusRecord(key, value, pq);
		}
		return ret;
	}

}
