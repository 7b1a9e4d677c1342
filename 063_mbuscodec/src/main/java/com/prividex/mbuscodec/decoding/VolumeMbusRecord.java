/*
 * Represents a decoded M-Bus record whose physical quantity is volume. It can be built from a data
 * record header and raw bytes, copied from an existing record with a new value, re-keyed from
 * another record, or made from a key string and value.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Volume;

public class VolumeMbusRecord extends PhysicalQuantityMbusRecord<Volume> implements Volume {

	public VolumeMbusRecord(final Drh drh, final byte[] data, final PhysicalQuantity<Volume> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public VolumeMbusRecord(final VolumeMbusRecord rec, final Object value) {
		super(rec, value);
	}

	public VolumeMbusRecord(final PhysicalQuantityMbusRecord rec, final IMbusKey newKey, final Object value) {
		super(rec, new MbusKey(newKey.toString()), value);
	}

	public VolumeMbusRecord(final String key, final Object value, final PhysicalQuantity<Volume> pq) {
		// If pq is itself a record, its multiplicative correction factor is carried over; any
		// other quantity gets null.
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}

}
