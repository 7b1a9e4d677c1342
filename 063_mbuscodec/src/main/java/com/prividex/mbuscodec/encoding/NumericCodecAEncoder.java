package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.math.BigDecimal;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encoder for CodecA-unpacked integers.
 * 
 *
 */
public class NumericCodecAEncoder extends NumericRecordEncoder implements RecordEncoder {
	
	protected static final Logger LOG = LoggerFactory.getLogger(NumericCodecAEncoder.class);
	
	private final CodecA codecA = new CodecA();
	
	/**
	 * VIB and DIF bytes will be written.
	 * 
	 * @param data - VIB bytes
	 * @param len - data length
	 */
	public NumericCodecAEncoder(final byte[] data, final byte len) {
		this(data, len, false, false, false);
	}
	/**
	 * Set flag -  Compact profile - to not include DIF in the output when there is no VIB data.
	 * Set flag -  No vib - to not include DIF in the output.
	 * 
	 * @param data - VIB bytes
	 * @param len - data length
	 * @param cp - Compact profile (skip DIF when there is no VIB data)
	 */
	public NumericCodecAEncoder(final byte[] data, final byte len, final boolean cp) {
		this(data, len, cp, false, false);
	}
	/**
	 * Set flag -  Compact profile - to not include DIF in the output when there is no VIB data.
	 * Set flag -  No vib - to not include DIF in the output.
	 * 
	 * @param data - VIB bytes
	 * @param len - data length
	 * @param cp - Compact profile (skip DIF when there is no VIB data)
	 * @param noVif - TRUE, to skip DIF output and the VIB multiplier
	 */
	public NumericCodecAEncoder(final byte[] data, final byte len, final boolean cp, final boolean noVif) {
		this(data, len, cp, noVif, false);
	}
	/**
	 * Set flag -  Compact profile - to not include DIF in the output when there is no VIB data.
	 * Set flag -  No vib - to not include DIF in the output.
	 * Set flag - Final value - to not apply multiplication based on VIF.
	 * 
	 * @param data - VIB bytes
	 * @param len - data length
	 * @param cp - Compact profile (skip DIF when there is no VIB data)
	 * @param noVif - TRUE, to skip DIF output and the VIB multiplier
	 * @param finalValue - if TRUE, value is written as is, without division by the VIB multiplier
	 */
	public NumericCodecAEncoder(final byte[] data, final byte len, final boolean cp, final boolean noVif, final boolean finalValue) {
		super(data, len, cp, noVif, finalValue);
		if (len < 0 || (len > 4 && len != 6)) {
			throw new IllegalArgumentException();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.prividex.mbuscodec.encoding.RecordEncoder#encode(com.prividex.mbuscodec.decoding.IMbusRecord)
	 */
	@Override
	public byte[] encode(final IMbusRecord tmp) {
		if (tmp instanceof VibProvider) {
			LOG.debug("Vib data for {} is {} ", tmp, ByteUtils.toHexString(((VibProvider)tmp).getVibValue()));
		}
		final double m = prepareVib(tmp);
		final byte[] difAndDife = new byte[11];
		int index = 0;
		if ((getVibData().length != 0 || !isCompactProfile) && !noVib) {
			difAndDife[index++] = (byte) ((isCompactProfile ? 0x0D : valueLen == 6 ? 0x0E : 8 + valueLen)
					| ((tmp.getKey().getFunction()& 0x03) << 4)
					| (tmp.getKey().getStorage() & 1L) << 6);
			index = getVibData().length > 0 ? encodeDifAndDife(tmp, difAndDife, index) : 0;
		}
		String strToWrite = tmp.getValueAsString();
		if (m != 1.0) {
			final long valueToWrite = BigDecimal.valueOf(tmp.getValueAsDouble()).divide(BigDecimal.valueOf(m)).longValue();
			strToWrite = Long.toString(valueToWrite);
		}
		// remove fraction
		if (strToWrite.contains(".")) {
			strToWrite = strToWrite.substring(0, strToWrite.indexOf("."));
		}
		return ByteUtils.concat(new byte[][] {
				Arrays.copyOfRange(difAndDife, 0, index),
				getVibData(),
				codecA.code(strToWrite, valueLen),
		});
	}
}
