/*
 * Plain decoded record with no physical quantity attached. Its constructors fill BaseMbusRecord
 * either from a key with a value, unit, correction factor, codec or raw VIB bytes, or from a Drh
 * and frame data.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;

public final class MbusRecord extends BaseMbusRecord implements IMbusRecord {

	public MbusRecord(final IMbusKey key, Object value, String unit, MultiplicativeCorrectionFactor multiplier) {
		super(key, value, unit, multiplier);
	}

	public MbusRecord(final IMbusKey key, final Object value, String unit, Codec<?> codec) {
		this(key, value, unit);
		// The codec is assigned after the chained three-argument constructor has run.
		this.codec = codec;
	}

	public MbusRecord(final IMbusKey key, final Object value, String unit) {
		this(key, value, unit, (MultiplicativeCorrectionFactor) null);
	}

	public MbusRecord(final IMbusKey key, final Object value, String unit, byte[] rawVib) {
		super(key, value, unit, rawVib);
	}

	public MbusRecord(final IMbusKey key, final Object value) {
		this(key, value, "");
	}

	public MbusRecord(final IMbusKey key, final MbusEnum value) {
		// An enum value is stored by its numeric value as a Long; null stays null and the unit is
		// empty.
		this(key, (value == null ? value : new Long(value.getValue())), "");
	}

	public MbusRecord(final Drh drh, final byte[] data) {
		// Uses the Drh's own offset as the start of the value in data.
		this(drh, data, drh.getOffset());
	}

	public MbusRecord(final Drh drh, final byte[] data, int offset) {
		super(drh, data, offset);
	}

}
