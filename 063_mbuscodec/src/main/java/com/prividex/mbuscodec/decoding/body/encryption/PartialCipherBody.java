/*
 * Decodes a body whose leading bytes are encrypted and whose rest is plain. The split size comes
 * from the configuration field. The first part is decrypted through CipherBody, the rest is parsed
 * by PlainBody, and the records of both are merged. A CodecException from either step gives a
 * partial result instead of an error.
 */
package com.prividex.mbuscodec.decoding.body.encryption;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.body.PlainBody;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class PartialCipherBody implements Decodable<DecodingResult> {

	/**
	 * Byte count of the encrypted prefix; for example, a configuration field of 0x0530 gives
	 * (0x0530 >> 4) & 0x0F = 3 blocks, so 48 bytes.
	 */
	private final int cryptedSize;
	private final CipherBody cipher;
	private final PlainBody plain;

	/**
	 * Gets an instance.
	 * 
	 * @param meta
	 *            The telegram metadata descriptor
	 * @param keySupplier
	 *            The key provider
	 * @see CipherRecords
	 * @see AbstractKeySupplier
	 */
	public PartialCipherBody(final CipherRecords meta, final KeySupplier keySupplier) {
		// number of encrypted 16-byte blocks, taken from bits 4 to 7 of the configuration field
		this.cryptedSize = (((meta.signature() >> 4) & 0x0F) * 16);
		this.cipher = new CipherBody(meta, keySupplier);
		this.plain = new PlainBody();
	}

	@Override
	public DecodingResult yieldResult(final byte[] source) {
		// Clamping keeps a short source from being over-read; a size of 0 sends all bytes to the
		// plain parser and an empty array to the cipher.
		final int size = Math.min(cryptedSize, source.length);
		byte[] encrypted = ByteUtils.extract(source, 0, size);
		byte[] unencrypted = ByteUtils.extract(source, size, source.length - size);
		Collection<IMbusRecord> records = new ArrayList<>();
		DecodingResult ret = null, cipherResult = null, plainResult = null;
		try {
			cipherResult = cipher.yieldResult(encrypted);
			records.addAll(cipherResult.getDecoded());
			plainResult = plain.yieldResult(unencrypted);
			records.addAll(plainResult.getDecoded());
		} catch (CodecException e) {
			// A non-null cipherResult means decryption finished and plain parsing failed, so the
			// decrypted records already collected are kept.
			if (cipherResult != null) {
				ret = new DecodingResult(records, encrypted, unencrypted,
						ByteUtils.concat(cipherResult.getFullUnencryptedBlock(), unencrypted));
			} else {
				// Decryption itself failed, so no records were collected and only the plain bytes
				// go into the unencrypted block.
				ret = new DecodingResult(records, encrypted, unencrypted, unencrypted);
			}
			return ret;
		}
		// On success, the non-decoded bytes come from the cipher part, the encoded bytes come from
		// the plain part, and the decrypted block is followed by the plain bytes.
		ret = new DecodingResult(records, cipherResult != null ? cipherResult.getNonDecoded() : new byte[0], plainResult.getEncoded(),
				ByteUtils.concat(cipherResult.getFullUnencryptedBlock() != null ? cipherResult.getFullUnencryptedBlock()
						: ByteUtils.fromHexString(""), unencrypted));
		return ret;
	}
}
