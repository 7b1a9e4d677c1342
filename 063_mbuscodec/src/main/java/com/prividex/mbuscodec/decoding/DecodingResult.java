/*
 * Bundles the records decoded from a frame with the encrypted block, the encoded block and,
 * optionally, the full unencrypted block. equals and hashCode cover the records and the contents
 * of the encrypted and encoded arrays, but not the full unencrypted block. Two results that differ
 * only in that block are therefore equal.
 */
package com.prividex.mbuscodec.decoding;

import java.util.Arrays;
import java.util.Collection;

public final class DecodingResult {
	private final Collection<IMbusRecord> records;
	private final byte[] cryptedBlock;
	private final byte[] encodedBlock;
	private final byte[] fullUnencryptedBlock;

	public DecodingResult(Collection<IMbusRecord> records, byte[] cryptedBlock, byte[] encodedBlock) {
		// The three-argument form leaves the full unencrypted block null.
		this(records, cryptedBlock, encodedBlock, null);
	}

	public DecodingResult(Collection<IMbusRecord> records, byte[] cryptedBlock, byte[] encodedBlock, byte[] fullUnencryptedBlock) {
		this.fullUnencryptedBlock = fullUnencryptedBlock;
		this.records = records;
		this.cryptedBlock = cryptedBlock;
		this.encodedBlock = encodedBlock;
	}

	public Collection<IMbusRecord> getDecoded() {
		return records;
	}

	/**
	 * @deprecated Returns the encrypted block, same as {@link #getEncrypted()}. See also {@link #getFullUnencryptedBlock()}
	 * 
	 */
	@Deprecated
	public byte[] getNonDecoded() {
		return cryptedBlock;
	}

	public byte[] getEncrypted() {
		return cryptedBlock;
	}

	public byte[] getEncoded() {
		return encodedBlock;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode hashes byte contents, matching the Arrays.equals checks in equals.
		return Arrays.hashCode(new Object[] { records, Arrays.hashCode(cryptedBlock), Arrays.hashCode(encodedBlock) });
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DecodingResult) {
			DecodingResult that = (DecodingResult) obj;
			return this.records.equals(that.records) && Arrays.equals(this.cryptedBlock, that.cryptedBlock) && Arrays.equals(this.encodedBlock, that.encodedBlock);
		} else {
			return false;
		}
	}

	/**
	 * @return the full unencrypted block, or null if none was given
	 */
	public byte[] getFullUnencryptedBlock() {
		return fullUnencryptedBlock;
	}
}
