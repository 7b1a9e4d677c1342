/*
 * Represents a decoded M-Bus record whose physical quantity is a volume pulse factor. It can be
 * built from a data record header and raw bytes, copied from an existing record with a new value,
 * or made from a key string and value.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.VolumePulseFactor;

public class VolumePulseFactorMbusRecord extends PhysicalQuantityMbusRecord<VolumePulseFactor> implements VolumePulseFactor {

	public VolumePulseFactorMbusRecord(final Drh drh, final byte[] data, final PhysicalQuantity<VolumePulseFactor> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public VolumePulseFactorMbusRecord(final VolumePulseFactorMbusRecord rec, final Object value) {
		super(rec, value);
	}
	
	public VolumePulseFactorMbusRecord(final String key, final Object value, final PhysicalQuantity<VolumePulseFactor> pq) {
		// If pq is itself a record, its correction factor is reused; otherwise null is passed.
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}

}
