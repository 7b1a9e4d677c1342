/*
 * Record typed as a dimensionless pulse factor. It is built from a Drh's bytes at the Drh's
 * offset, from an existing record with a new value, or from a key name and value. In that last
 * case the unit, and a correction factor when the quantity is a BaseMbusRecord, come from the
 * given quantity.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.DimensionlessPulseFactor;
import com.prividex.units.conversion.PhysicalQuantity;

public class DimensionlessPulseFactorMbusRecord extends PhysicalQuantityMbusRecord<DimensionlessPulseFactor> implements DimensionlessPulseFactor {
	public DimensionlessPulseFactorMbusRecord(Drh drh, byte[] data, PhysicalQuantity<DimensionlessPulseFactor> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public DimensionlessPulseFactorMbusRecord(DimensionlessPulseFactorMbusRecord rec, Object value) {
		super(rec, value);
	}

	public DimensionlessPulseFactorMbusRecord(String key, Object value, PhysicalQuantity<DimensionlessPulseFactor> pq) {
		// Any quantity that is not a BaseMbusRecord supplies no correction factor.
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}
}
