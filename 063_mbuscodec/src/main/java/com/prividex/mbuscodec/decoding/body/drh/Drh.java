/*
 * Parses a data record header from a byte array: a DIB at the start, then a VIB unless the DIF
 * rules it out, then an optional LVAR byte. Most queries delegate to one part. Codec and data
 * length are resolved by precedence, LVAR first, then VIB, then DIB, and a part that does not
 * decide signals this with NoCodecException or NoDataLengthException.
 */
package com.prividex.mbuscodec.decoding.body.drh;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.decoding.FixedLength;
import com.prividex.mbuscodec.decoding.body.drh.dib.Dib;
import com.prividex.mbuscodec.decoding.body.drh.lvar.LVar;
import com.prividex.mbuscodec.decoding.body.drh.lvar.LVarEmpty;
import com.prividex.mbuscodec.decoding.body.drh.lvar.LVarImpl;
import com.prividex.mbuscodec.decoding.body.drh.vib.Vib;
import com.prividex.mbuscodec.decoding.body.drh.vib.VibEmpty;
import com.prividex.mbuscodec.decoding.body.drh.vib.VibImpl;
import com.prividex.mbusutils.ByteUtils;

/**
 * Data record header (DRH)
 */
public final class Drh implements FixedLength {

	private final Dib dib;
	private final Vib vib;
	private final LVar lvar;
	/**
	 * -1 means no offset is known; the field is not final because an LVAR resets it.
	 */
	private int offset;

	public Drh(final byte[] source) {
		this(source, -1);
	}

	public Drh(final byte[] source, final int offset) {
		this.offset = offset;
		this.dib = new Dib(source);
		if (this.dib.hasVib()) {
			// The VIB receives every byte after the DIB and determines its own length from them.
			this.vib = new VibImpl(ByteUtils.extract(source, this.dib.ownLength(), source.length - this.dib.ownLength()));
		} else {
			this.vib = new VibEmpty();
		}
		if (this.dib.hasLvar()) {
			this.offset = -1; // Offset is invalidated when an LVAR is present
			// The LVAR byte sits right after the DIB and VIB, so the VIB must be built first to
			// know its length.
			this.lvar = new LVarImpl(source[this.dib.ownLength() + this.vib.ownLength()], this.vib);
		} else {
			this.lvar = new LVarEmpty();
		}
	}

	@Override
	public int ownLength() {
		// Header bytes only; the record's data is not included in this sum.
		return this.dib.ownLength() + this.vib.ownLength() + this.lvar.ownLength();
	}

	/**
	 * Tries the LVAR first; a NoCodecException falls back to the VIB, and a second one falls back
	 * to the DIB.
	 */
	public Codec<?> codec() {
		try {
			return this.lvar.codec();
		} catch (final NoCodecException e1) {
			try {
				final Codec<?> codecVib = this.vib.codec();
				if (codecVib instanceof CombiCodec) {
					return ((CombiCodec) codecVib).getFinalCodec(this.dib.codec(), this.dib.dataLength());
				} else if (codecVib instanceof CodecC && this.dib.dataLength() > 7) {
					return new CodecD();
				} else {
					return codecVib;
				}
			} catch (final NoCodecException e2) {
				try {
					// The DIF throws NoCodecException only for low nibble 0x0D, the same case in
					// which the constructor builds an LVarImpl.
					return this.dib.codec();
				} catch (final NoCodecException e3) {
					// Cannot happen !
					throw new CodecException("Should not happen !", e3);
				}
			}
		}
	}

	public String unit() {
		return this.vib.unit();
	}

	public double multiplier() {
		return this.vib.multiplier();
	}

	public String name() {
		return this.vib.name();
	}

	public int subunit() {
		return this.dib.subunit();
	}

	public int tariff() {
		return this.dib.tariff();
	}

	public long storage() {
		return this.dib.storage();
	}

	public int function() {
		return this.dib.function();
	}

	public int dataLength() {
		// Same LVAR-first order as codec(); the DIF throws NoDataLengthException only for low
		// nibble 0x0D, which is also the case that builds an LVarImpl.
		try {
			return this.lvar.dataLength();
		} catch (final NoDataLengthException e1) {
			try {
				return this.dib.dataLength();
			} catch (final NoDataLengthException e2) {
				// Cannot happen !
				throw new CodecException("Should not happen !", e2);
			}
		}
	}

	public byte[] dib() {
		return this.dib.raw();
	}

	public byte[] vib() {
		return this.vib.raw();
	}

	public int getOffset() {
		return this.offset;
	}
}
