/*
 * Base for records that carry a physical quantity. It keeps a PhysicalQuantity next to the decoded
 * record data and forwards toBaseUnit, fromBaseUnit and getUnit to it, so the reported unit is
 * always the quantity's. The copy constructors build a new record from an existing one with a
 * different value.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.units.conversion.PhysicalQuantity;

import java.math.BigDecimal;

public class PhysicalQuantityMbusRecord<T extends PhysicalQuantity<?>> extends BaseMbusRecord implements
		IMbusRecord, PhysicalQuantity<T> {

	protected final PhysicalQuantity<T> pq;

	public PhysicalQuantityMbusRecord(final IMbusKey key, Object value, String unit, MultiplicativeCorrectionFactor multiplier, PhysicalQuantity<T> pq) {
		super(key, value, unit, multiplier);
		this.pq = pq;
	}

	public PhysicalQuantityMbusRecord(final PhysicalQuantityMbusRecord<T> rec, final IMbusKey key, final Object value) {
		// The key is rebuilt as a fresh MbusKey from the given key's fields, origin included.
		// Unit, correction factor and quantity come from rec.
		this(new MbusKey(key.getName(), key.getSubunit(), key.getTariff(), key.getStorage(), key.getFunction(), key.getOrigin()), value, rec.getUnit(), rec.getMultiplicativeCorrectionFactor(), rec.pq);
		this.codec = rec.getCodec();

		// The raw VIB bytes are copied into a new array so the two records do not share it; null
		// stays null.
		if (rec.getRawVib() == null) {
			this.rawVib = null;
		}
		else {
			this.rawVib = new byte[rec.getRawVib().length];
			System.arraycopy(rec.getRawVib(), 0, this.rawVib, 0, rec.getRawVib().length);
		}

	}

	public PhysicalQuantityMbusRecord(final PhysicalQuantityMbusRecord<T> rec, final Object value) {
		// Same as the constructor above, but the key fields come from rec's own key.
		this(new MbusKey(rec.getKey().getName(), rec.getKey().getSubunit(), rec.getKey().getTariff(), rec.getKey().getStorage(), rec.getKey().getFunction(), rec.getKey().getOrigin()), value, rec.getUnit(), rec.getMultiplicativeCorrectionFactor(), rec.pq);
		this.codec = rec.getCodec();

		if (rec.getRawVib() == null) {
			this.rawVib = null;
		}
		else {
			this.rawVib = new byte[rec.getRawVib().length];
			System.arraycopy(rec.getRawVib(), 0, this.rawVib, 0, rec.getRawVib().length);
		}

	}

	public PhysicalQuantityMbusRecord(final Drh drh, final byte[] data, int offset, PhysicalQuantity<T> pq) {
		super(drh, data, offset);
		this.pq = pq;
	}

	/**
	 * Same as the IMbusKey constructor. The copy constructors resolve to this one because they
	 * pass an MbusKey.
	 */
	public PhysicalQuantityMbusRecord(final MbusKey key, Object value, String unit, MultiplicativeCorrectionFactor multiplier, PhysicalQuantity<T> pq) {
		super(key, value, unit, multiplier);
		this.pq = pq;
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		return pq.toBaseUnit(value);
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal valueInBaseUnit) {
		return pq.fromBaseUnit(valueInBaseUnit);
	}

	@Override
	public String getUnit() {
		return pq.getUnit();
	}

}
