/*
 * Record typed as flow. It decodes a Drh's bytes, copies a flow record with a new value, or builds
 * one from a key name, a value and a quantity's unit.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.Flow;
import com.prividex.units.conversion.PhysicalQuantity;

public class FlowMbusRecord extends PhysicalQuantityMbusRecord<Flow> implements Flow {
	public FlowMbusRecord(Drh drh, byte[] data, PhysicalQuantity<Flow> pq) {
		super(drh, data, drh.getOffset(), pq);
	}

	public FlowMbusRecord(FlowMbusRecord rec, Object value) {
		super(rec, value);
	}

	public FlowMbusRecord(String key, Object value, PhysicalQuantity<Flow> pq) {
		super(new MbusKey(key), value, pq.getUnit(), pq instanceof BaseMbusRecord ? ((BaseMbusRecord) pq).getMultiplicativeCorrectionFactor() : null, pq);
	}
}
