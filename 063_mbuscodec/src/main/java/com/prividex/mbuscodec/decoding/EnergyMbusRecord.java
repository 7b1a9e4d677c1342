/*
 * Record typed as energy. It is made by decoding a Drh's bytes, by copying with a new value, by
 * renaming another physical-quantity record, or from a key name and value.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.Energy;
import com.prividex.units.conversion.PhysicalQuantity;

public class EnergyMbusRecord extends PhysicalQuantityMbusRecord<Energy> implements Energy {
	public EnergyMbusRecord(Drh drh, byte[] data, PhysicalQuantity<Energy> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public EnergyMbusRecord(EnergyMbusRecord rec, Object value) {
		super(rec, value);
	}

	public EnergyMbusRecord(PhysicalQuantityMbusRecord rec, IMbusKey newKey, Object value) {
		// The key is rebuilt from newKey's text, so only what MbusKey(String) takes from that text
		// carries over.
		super(rec, new MbusKey(newKey.toString()), value);
	}

	public EnergyMbusRecord(String key, Object value, PhysicalQuantity<Energy> pq) {
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}
}
