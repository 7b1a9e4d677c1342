/*
 * Record typed as an energy pulse factor. It decodes a Drh's bytes at the Drh's offset, or copies
 * a record with a new value, or takes a key name and value with the quantity's unit and factor.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.EnergyPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;

public class EnergyPulseFactorMbusRecord extends PhysicalQuantityMbusRecord<EnergyPulseFactor> implements EnergyPulseFactor {
	public EnergyPulseFactorMbusRecord(Drh drh, byte[] data, PhysicalQuantity<EnergyPulseFactor> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public EnergyPulseFactorMbusRecord(EnergyPulseFactorMbusRecord rec, Object value) {
		super(rec, value);
	}

	public EnergyPulseFactorMbusRecord(String key, Object value, PhysicalQuantity<EnergyPulseFactor> pq) {
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}
}
