/*
 * Holds one decoded record: a key, a value, a unit and an optional correction factor. Records
 * built from a Drh also carry the codec, the data length, an offset and the raw VIB bytes. The Drh
 * constructor decodes the bytes with the Drh's codec and, when the multiplier is not 1, stores the
 * scaled result as trimmed text. Every typed getter, and also equals and hashCode, works from
 * getValueAsString. Two records with the same key, value text and unit therefore match even when
 * their value objects differ in type.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseMbusRecord implements IMbusRecord, RawVibProvider {
	private final static Logger LOG = LoggerFactory.getLogger(BaseMbusRecord.class);

	private final IMbusKey key;
	private final Object value;
	private final String unit;
	/**
	 * Null when a Drh's multiplier is exactly 1 or when no factor was passed in.
	 */
	private final MultiplicativeCorrectionFactor multiplier;

	/**
	 * offset of record, <0 if unspecified
	 */
	protected final int offset;

	/**
	 * DataLength of the original DRH
	 */
	private int dataLength;
	/**
	 * codec and dataLength are set only by the Drh constructors; every other record keeps null and
	 * 0.
	 */
	protected Codec<?> codec;

	/**
	 * Null unless it is supplied, and equals compares it only when both records have one.
	 */
	protected byte[] rawVib;

	// Values set for these keys are hidden in toString()
	private static final Set<String> hideValues = new HashSet<String>();

	// Any value for these keys is hidden in toString()
	private static final Set<String> hideAll = new HashSet<String>();

	static {
		// Key names in hideValues still print their key and unit, but the value is replaced by
		// **HIDDEN**.
		hideValues.add("SecurityKey");
	}

	public BaseMbusRecord(IMbusKey key, Object value, String unit, MultiplicativeCorrectionFactor multiplier) {
		this.key = key;
		this.value = value;
		this.unit = unit;
		this.multiplier = multiplier;
		// -1 marks a record that was not given an offset.
		this.offset = -1;
	}

	public BaseMbusRecord(IMbusKey key, Object value, String unit) {
		this(key, value, unit, (MultiplicativeCorrectionFactor) null);
	}

	public BaseMbusRecord(IMbusKey key, Object value, String unit, byte[] rawVib) {
		this(key, value, unit, (MultiplicativeCorrectionFactor) null);
		this.rawVib = rawVib;
	}

	public BaseMbusRecord(IMbusKey key, Object value) {
		this(key, value, "");
	}

	public BaseMbusRecord(IMbusKey key, MbusEnum value) {
		// The enum's numeric value is stored as a Long so that the string getters yield digits; a
		// null enum stays null and reads as empty text.
		this(key, (value == null) ? value : new Long(value.getValue()), "");
	}

	public BaseMbusRecord(Drh drh, byte[] data) {
		this(drh, data, -1);
	}

	public BaseMbusRecord(Drh drh, byte[] data, int offset) {
		this.dataLength = drh.dataLength();
		this.codec = drh.codec();
		// Any exception from the codec's decode leaves the constructor; the raw result is scaled
		// only when the multiplier differs from 1.
		Object tmp = drh.codec().decode(data);
		this.value = multiplyValueIfNeeded(drh.multiplier(), tmp);

		this.key = new MbusKey(drh.name(), drh.subunit(), drh.tariff(), drh.storage(), drh.function());
		this.unit = drh.unit();
		// Double.compare treats exactly 1.0 as no factor; any other value, including 0, is kept.
		this.multiplier = (Double.compare(drh.multiplier(), 1) != 0) ? MultiplicativeCorrectionFactor.fromValue(drh.multiplier()) : null;
		rawVib = drh.vib();
		this.offset = offset;
	}

	/**
	 * Parses the value's text as a Double and multiplies it. The product is formatted with 16
	 * decimals in US locale, cut to 15 characters, and trailing zeros and a bare dot are then
	 * removed. Example: 25 times 4 gives "100.0000000000000000", then "100.00000000000", then
	 * "100". Text that does not parse becomes the string "NaN".
	 */
	private static Object multiplyValueIfNeeded(double multiplier, Object value) {
		if (Double.compare(multiplier, 1) != 0) {
			try {
				return String.format(Locale.US, "%.16f", (Double.valueOf(value.toString()) * multiplier)).substring(0, 15).replaceAll("\\.?0*$", "");
			} catch (NumberFormatException e) {
				return "NaN";
			}
		} else {
			return value;
		}
	}

	@Override
	public String toString() {
		// A name in hideAll returns only **HIDDEN**, without the key or the unit.
		String value = "**HIDDEN**";
		if (!hideAll.contains(key.getName())) {
			value = hideValues.contains(key.getName()) ? value : getValueAsString();
		} else {
			return value;
		}
		return "[" + key.toString() + "] " + value + " " + unit;
	}

	@Override
	public int hashCode() {
		// Hashes the same key, value text and unit that equals checks, so equal records hash
		// alike; the raw VIB can only make equals stricter.
		return Arrays.hashCode(new Object[] { key.hashCode(), getValueAsString().hashCode(), unit.hashCode() });
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IMbusRecord) {
			IMbusRecord that = (IMbusRecord) o;
			if (this.getKey().equals(that.getKey()) && this.getValueAsString().equals(that.getValueAsString()) && this.getUnit().equals(that.getUnit())) {

				boolean sameRawVib = true;

				// Raw VIBs decide the result only when both sides have one; if either is null,
				// key, text and unit alone decide.
				if (o instanceof RawVibProvider && this.getRawVib() != null && ((RawVibProvider) o).getRawVib() != null) {
					sameRawVib = Arrays.equals(this.getRawVib(), ((RawVibProvider) o).getRawVib());
					if (!sameRawVib) {
						LOG.debug("Compare {} RawVibs {} != {}", key.toString(), ByteUtils.toHexString(this.getRawVib()), ByteUtils.toHexString(((RawVibProvider) o).getRawVib()));
					}
				}

				return this.getKey().equals(that.getKey()) && this.getValueAsString().equals(that.getValueAsString()) && this.getUnit().equals(that.getUnit()) && sameRawVib;

			}
		}
		return false;
	}

	@Override
	public IMbusKey getKey() {
		return key;
	}

	@Override
	public String getValueAsString() {
		// A value that implements StringValueProvider supplies its own text; null becomes "",
		// which the numeric getters turn into 0 or NaN.
		return value == null ? "" : ((value instanceof StringValueProvider) ? ((StringValueProvider) value).getValueAsString() : value.toString());
	}

	@Override
	public long getValueAsLong() {
		try {
			// Tries decimal first, then hexadecimal, then a Double truncated toward zero. "10"
			// stays 10, "1A" gives 26 and "0000000189.551" gives 189. Text that fails all three
			// throws NumberFormatException.
			return getValueAsString().length() > 0 ? Long.parseLong(getValueAsString()) : 0;
		} catch (NumberFormatException e) {
			try {
				return Long.parseLong(getValueAsString(), 16);
			} catch (NumberFormatException e1) {
				// last chance for decimal values such as "0000000189.551"
				return Double.valueOf(getValueAsString()).longValue();
			}

		}
	}

	@Override
	public Integer getValueAsInteger() {
		// Empty text gives 0; other text must be decimal, because there is no hex or fractional
		// fallback as in getValueAsLong.
		return getValueAsString().length() > 0 ? Integer.parseInt(getValueAsString()) : 0;
	}

	@Override
	public double getValueAsDouble() {
		// Empty text gives NaN rather than 0.
		return getValueAsString().length() > 0 ? Double.parseDouble(getValueAsString()) : Double.NaN;
	}

	@Override
	public MbusDate getValueAsDate() {
		if (value instanceof Date) {
			return new MbusDate((Date) value);
		} else {
			// Text shorter than 4 characters yields null instead of a date.
			if (getValueAsString() != null && getValueAsString().length() >= 4)
				return new MbusDate(getValueAsString());
			else
				return null;
		}

	}

	@Override
	public MbusDateTime getValueAsDateTime() {
		if (value instanceof Date) {
			return new MbusDateTime((Date) value);
		} else {
			// Text shorter than 16 characters yields null instead of a date-time.
			if (getValueAsString() != null && getValueAsString().length() >= 16)
				return new MbusDateTime(getValueAsString());
			else
				return null;
		}
	}

	@Override
	public Object getValueAsObject() {
		return value;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	public MultiplicativeCorrectionFactor getMultiplicativeCorrectionFactor() {
		return multiplier;
	}

	public Double getMultiplier() {
		// Throws NullPointerException when no correction factor is set; check
		// getMultiplicativeCorrectionFactor first.
		return multiplier.getFactor();
	}

	public int getOffset() {
		return offset;
	}

	public int getDataLength() {
		return dataLength;
	}

	public Codec<?> getCodec() {
		return codec;
	}

	/**
	 * Returns the codec's type argument. For example, CodecSoftwareC has a plain Object superclass
	 * and implements Codec<String>, so the result is String. Void.class is returned when no codec
	 * is set.
	 */
	public Class<?> getCodecValueType() {
		if (getCodec() != null) {
			// Reads the first type argument of the codec class's direct generic superclass, or of
			// its Codec<T> interface when the class implements Codec directly.
			Type type = getCodec().getClass().getGenericSuperclass();
			if (!(type instanceof ParameterizedType)) {
				for (Type itf : getCodec().getClass().getGenericInterfaces()) {
					if (itf instanceof ParameterizedType && ((ParameterizedType) itf).getRawType() == Codec.class) {
						type = itf;
					}
				}
			}
			// If neither the superclass nor a direct Codec interface is parameterized, this cast
			// throws ClassCastException.
			return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
		}
		return Void.class;
	}

	@Override
	public byte[] getRawVib() {
		return rawVib;
	}
}
