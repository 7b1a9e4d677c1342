/*
 * Decodes a single DIF byte. The low nibble selects the codec, the data length, and whether a VIB
 * or LVAR follows; bit 6 gives the lowest storage bit and bits 4-5 the function.
 */
package com.prividex.mbuscodec.decoding.body.drh.dib;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecNoData;
import com.prividex.mbuscodec.decoding.FixedLength;
import com.prividex.mbuscodec.decoding.body.drh.NoCodecException;
import com.prividex.mbuscodec.decoding.body.drh.NoDataLengthException;

/**
 * Data information field
 */
public final class Dif implements FixedLength {

	private final byte source;

	public Dif(final byte source) {
		this.source = source;
	}

	@Override
	public int ownLength() {
		return 1;
	}

	public boolean hasVib() {
		// Only a low nibble of 0x0F means no VIB follows.
		return (this.source & 0x0F) != 0x0F;
	}

	public boolean hasLvar() {
		return (this.source & 0x0F) == 0x0D;
	}

	public int storage() {
		return (this.source & 0x40) >> 6;
	}

	public int function() {
		return (this.source & 0x30) >> 4;
	}

	/**
	 * E.g. 0x04 gives CodecB and 0x05 gives CodecH, both with 4 data bytes.
	 */
	public Codec<?> codec() {

		switch (this.source & 0x0F) {

		case 0x00:
		case 0x08:
		case 0x0F:
			return new CodecNoData();
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x06:
		case 0x07:
			return new CodecB();
		case 0x05:
			return new CodecH();
		case 0x09:
		case 0x0A:
		case 0x0B:
		case 0x0C:
		case 0x0E:
			return new CodecA();
		case 0x0D:
			// Tells Drh that the LVAR decides the codec for this record.
			throw new NoCodecException("Codec is defined in lVar !");

		default:
			throw new CodecException("DIF " + this.source + " is not supported !");

		}

	}

	/**
	 * Lengths are in bytes; nibbles 0x09-0x0C and 0x0E take 1, 2, 3, 4 and 6 bytes, matching
	 * 0x01-0x04 and 0x06.
	 */
	public int dataLength() {

		switch (this.source & 0x0F) {

		case 0x00:
		case 0x08:
		case 0x0F:
			return 0;
		case 0x01:
		case 0x09:
			return 1;
		case 0x02:
		case 0x0A:
			return 2;
		case 0x03:
		case 0x0B:
			return 3;
		case 0x04:
		case 0x05:
		case 0x0C:
			return 4;
		case 0x06:
		case 0x0E:
			return 6;
		case 0x07:
			return 8;
		case 0x0D:
			throw new NoDataLengthException("Datalength is defined in lVar !");
		default:
			throw new CodecException("DIF " + this.source + " is not supported !");
		}

	}

	public byte raw() {
		return this.source;
	}

}
