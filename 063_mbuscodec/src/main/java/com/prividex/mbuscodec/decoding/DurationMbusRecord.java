/*
 * Record typed as a duration. It is built from a Drh's bytes at the Drh's offset, from an existing
 * duration record with a new value, or from a key name and value using the unit of the given
 * quantity.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.Duration;
import com.prividex.units.conversion.PhysicalQuantity;

public class DurationMbusRecord extends PhysicalQuantityMbusRecord<Duration> implements Duration {
	public DurationMbusRecord(Drh drh, byte[] data, PhysicalQuantity<Duration> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public DurationMbusRecord(DurationMbusRecord rec, Object value) {
		super(rec, value);
	}

	public DurationMbusRecord(String key, Object value, PhysicalQuantity<Duration> pq) {
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}
}
