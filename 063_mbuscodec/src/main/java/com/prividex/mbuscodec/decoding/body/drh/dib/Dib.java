/*
 * Groups the DIF byte and its chain of DIFE bytes into one data information block. Fields spread
 * across the chain are reassembled here: storage takes 1 bit from the DIF and 4 from each DIFE,
 * tariff takes 2 bits and subunit 1 bit per DIFE, and the first DIFE holds the lowest bits. Codec,
 * data length and the VIB/LVAR flags come from the DIF alone.
 */
package com.prividex.mbuscodec.decoding.body.drh.dib;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.FixedLength;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public final class Dib implements FixedLength {

	private final Dif dif;
	private final List<Dife> difes;

	/**
	 * Bit 7 of each byte says another DIFE follows, so reading stops at the first byte with it
	 * clear; source[0] is both the DIF and the first byte tested.
	 */
	public Dib(final byte[] source) {
		this.dif = new Dif(source[0]);
		this.difes = new ArrayList<>();
		int i = 0;
		while ((source[i] & 0x80) != 0) {
			this.difes.add(new Dife(source[++i]));
		}
	}

	@Override
	public int ownLength() {
		int result = this.dif.ownLength();
		for (final Dife dife : this.difes) {
			result += dife.ownLength();
		}
		return result;
	}

	public boolean hasVib() {
		return this.dif.hasVib();
	}

	public boolean hasLvar() {
		return this.dif.hasLvar();
	}

	public Codec<?> codec() {
		return this.dif.codec();
	}

	public int dataLength() {
		return this.dif.dataLength();
	}

	public long storage() {
		long result = 0;
		for (int i = 0; i < this.difes.size(); i++) {
			// E.g. a DIF of 0x40 with one DIFE of 0x23: the loop gives 3, shifting gives 6, and
			// adding the DIF bit gives 7.
			result += this.difes.get(i).storage() << (i * 4);
		}
		return (result << 1) + this.dif.storage();
	}

	public int function() {
		return this.dif.function();
	}

	public int subunit() {
		int result = 0;
		for (int i = 0; i < this.difes.size(); i++) {
			result += this.difes.get(i).subunit() << i;
		}
		return result;
	}

	public int tariff() {
		int result = 0;
		for (int i = 0; i < this.difes.size(); i++) {
			// With the same DIFE 0x23, tariff is (0x23 & 0x30) >> 4 = 2 and subunit is 0.
			result += this.difes.get(i).tariff() << (i * 2);
		}
		return result;
	}

	/**
	 * Rebuilds the bytes from the parts, with the DIF first and then the DIFEs in order.
	 */
	public byte[] raw() {
		byte[] result = new byte[] { this.dif.raw() };
		for (final Dife dife : this.difes) {
			result = ByteUtils.concat(result, new byte[] { dife.raw() });
		}
		return result;
	}

}
