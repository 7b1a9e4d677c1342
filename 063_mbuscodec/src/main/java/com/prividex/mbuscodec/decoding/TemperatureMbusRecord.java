/*
 * Record for a temperature reading that is itself a Temperature quantity. It is built from a Drh,
 * copied with a new value, or created from a dash-separated key string.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Temperature;

public class TemperatureMbusRecord extends PhysicalQuantityMbusRecord<Temperature> implements Temperature {

	public TemperatureMbusRecord(Drh drh, byte[] data, PhysicalQuantity<Temperature> pq) {
		// The value is read from data starting at drh.getOffset().
		super(drh, data, drh.getOffset(), pq);
	}

	public TemperatureMbusRecord(TemperatureMbusRecord rec, Object value) {
		super(rec, value);
	}
	
	public TemperatureMbusRecord(String key, Object value, PhysicalQuantity<Temperature> pq) {
		super(new MbusKey(key), value, pq.getUnit(), (pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null), pq);
	}
	
}
