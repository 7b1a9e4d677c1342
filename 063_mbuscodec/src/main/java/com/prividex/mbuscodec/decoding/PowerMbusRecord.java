/*
 * Record for a power reading that is itself a Power quantity, with unit conversion going to the
 * wrapped PhysicalQuantity. MbusRecordFactory creates it from power unit strings or from Power
 * quantities.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Power;

public class PowerMbusRecord extends PhysicalQuantityMbusRecord<Power> implements Power {

	public PowerMbusRecord(Drh drh, byte[] data, PhysicalQuantity<Power> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public PowerMbusRecord(PowerMbusRecord rec, Object value) {
		super(rec, value);
	}
	
	public PowerMbusRecord(String key, Object value, PhysicalQuantity<Power> pq) {
		// If pq is a record, its correction factor is reused; otherwise the factor is null.
		super(new MbusKey(key), value, pq.getUnit(), (pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null), pq);
	}
	
}
