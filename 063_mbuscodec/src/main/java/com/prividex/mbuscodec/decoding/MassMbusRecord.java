/*
 * Record for a mass reading that is itself a Mass quantity, so unit conversions go to the wrapped
 * PhysicalQuantity.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.Mass;
import com.prividex.units.conversion.PhysicalQuantity;

public class MassMbusRecord extends PhysicalQuantityMbusRecord<Mass> implements Mass {

	public MassMbusRecord(Drh drh, byte[] data, PhysicalQuantity<Mass> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public MassMbusRecord(MassMbusRecord rec, Object value) {
		super(rec, value);
	}

	public MassMbusRecord(String key, Object value, PhysicalQuantity<Mass> pq) {
		// The key is parsed as five dash-separated fields; when pq is itself a record, its
		// correction factor is carried over, otherwise it is null.
		super(new MbusKey(key), value, pq.getUnit(), (pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null), pq);
	}

}
