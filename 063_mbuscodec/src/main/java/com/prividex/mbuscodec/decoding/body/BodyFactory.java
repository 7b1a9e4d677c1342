/*
 * Chooses the body decoder from the encryption mode held in the signature of the records decoded
 * so far. Mode 0 gives a plain body, modes 5 and 7 give a partly ciphered body, and any other mode
 * is rejected.
 */
package com.prividex.mbuscodec.decoding.body;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.body.encryption.CipherRecords;
import com.prividex.mbuscodec.decoding.body.encryption.KeySupplier;
import com.prividex.mbuscodec.decoding.body.encryption.PartialCipherBody;

public final class BodyFactory {

	private BodyFactory() {
	}

	public static Decodable<DecodingResult> create(final Iterable<IMbusRecord> records, final KeySupplier keySupplier) {
		// -1 is passed through to PlainBody, which then gives every Drh -1 instead of a position.
		return create(records, keySupplier, -1);
	}
	
	public static Decodable<DecodingResult> create(final Iterable<IMbusRecord> records, final KeySupplier keySupplier, final int offset) {
		final CipherRecords meta = new CipherRecords(records);
		// Bits 8–11 hold the mode; for example, signature 0x0510 gives (0x0510 >> 8) & 0xF = 5.
		final int encryptionMode = (meta.signature() >> 8) & 0xF;
		switch (encryptionMode) {
		case 0:
			return new PlainBody(offset);
		case 5:
			// Ciphered bodies ignore the offset.
			return new PartialCipherBody(meta, keySupplier);
		case 7:
			return new PartialCipherBody(meta, keySupplier);
		default:
			throw new CodecException("Encryption mode " + encryptionMode + " is not supported !");
		}
	}

}
