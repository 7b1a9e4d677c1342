/*
 * Record for a pulse factor tied to mass. MbusRecordFactory routes both the mass-per-pulse and the
 * pulse-per-mass unit families here, and unit conversions go to the wrapped PhysicalQuantity.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.MassPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;

public class MassPulseFactorMbusRecord extends PhysicalQuantityMbusRecord<MassPulseFactor> implements MassPulseFactor {

	public MassPulseFactorMbusRecord(Drh drh, byte[] data, PhysicalQuantity<MassPulseFactor> pq) {
		// The value is read from data starting at the offset the Drh reports.
		super(drh, data, drh.getOffset(), pq);
	}

	public MassPulseFactorMbusRecord(MassPulseFactorMbusRecord rec, Object value) {
		super(rec, value);
	}

	public MassPulseFactorMbusRecord(String key, Object value, PhysicalQuantity<MassPulseFactor> pq) {
		super(new MbusKey(key), value, pq.getUnit(), (pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null), pq);
	}

}
