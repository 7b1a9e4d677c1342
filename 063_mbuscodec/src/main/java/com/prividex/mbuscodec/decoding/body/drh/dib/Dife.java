/*
 * Decodes one DIFE byte into its low-nibble storage bits, a subunit bit at bit 6 and two tariff
 * bits at bits 4-5, which Dib places by the byte's position in the chain.
 */
package com.prividex.mbuscodec.decoding.body.drh.dib;

import com.prividex.mbuscodec.decoding.FixedLength;

/**
 * Data information field extension
 */
public final class Dife implements FixedLength {

	private final byte source;

	public Dife(final byte source) {
		this.source = source;
	}

	@Override
	public int ownLength() {
		return 1;
	}

	public int storage() {
		return this.source & 0x0F;
	}

	public int subunit() {
		return (this.source & 0x40) >> 6;
	}

	public int tariff() {
		return (this.source & 0x30) >> 4;
	}

	public byte raw() {
		return this.source;
	}

}
