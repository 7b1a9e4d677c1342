/*
 * Record typed as dimensionless. It can decode a Drh's bytes at the Drh's offset, rename another
 * physical-quantity record, or take its unit and factor from a given quantity.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.TextOnlyUnit;

public class DimensonlessMbusRecord extends PhysicalQuantityMbusRecord<Dimensionless> implements Dimensionless, PhysicalQuantity<Dimensionless> {

	public DimensonlessMbusRecord(Drh drh, byte[] data, PhysicalQuantity<Dimensionless> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public DimensonlessMbusRecord(IMbusRecord rec, Object value) {
		// Rebuilds the key from rec's key text, uses a TextOnlyUnit holding rec's unit as the
		// quantity, and keeps a correction factor only when rec is a BaseMbusRecord.
		super(new MbusKey(rec.getKey().toString()), value, rec.getUnit(), rec instanceof BaseMbusRecord ? ((BaseMbusRecord) rec).getMultiplicativeCorrectionFactor() : null, (PhysicalQuantity) new TextOnlyUnit(rec.getUnit()));
	}

	public DimensonlessMbusRecord(PhysicalQuantityMbusRecord rec, IMbusKey newKey, Object value) {
		// The new key is rebuilt from newKey's text rather than reused as is.
		super(rec, new MbusKey(newKey.toString()), value);
	}

	public DimensonlessMbusRecord(String key, Object value, PhysicalQuantity<Dimensionless> pq) {
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}
}
