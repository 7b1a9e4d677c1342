/*
 * Builds a map from record key text to a RecordEncoder, chosen by the type of the record's codec
 * and given the record's raw VIB and data length. Only BaseMbusRecord instances with a non-null
 * raw VIB are used. Any other record leaves the codec null, matches no branch and gets no encoder,
 * and so does a codec type with no branch.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecBBigEndian;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.codec.CodecString;
import com.prividex.mbuscodec.decoding.BaseMbusRecord;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.HashMap;
import java.util.Map;

public class RecordEncoderFactory {

	/**
	 * Creates an encoder for each record, chosen by the record's codec and
	 * built from its raw VIB and data length. Records without raw VIB are skipped.
	 * 
	 * @param records - records to create encoders for
	 * @return encoders keyed by the record key as string
	 */
	public Map<String, RecordEncoder> populate(RecordHashSet records) {
		// Keyed by getKey().toString(), so records whose keys give the same text keep only the
		// encoder put last. Which one that is depends on the set's unspecified iteration order.
		final Map<String, RecordEncoder> encoders = new HashMap<>();
		for (IMbusRecord record : records) {
			Codec<?> codec = null;
			byte[] vib = null;
			byte len = 0;
			
			if (record instanceof BaseMbusRecord) {
				vib = ((BaseMbusRecord)record).getRawVib();
				// A record without raw VIB is skipped before its codec is read.
				if (vib == null) {continue;}
				codec = ((BaseMbusRecord)record).getCodec();
				// The data length is narrowed to byte, so a length above 127 wraps to a negative
				// value before it reaches the encoder constructor.
				len = (byte) ((BaseMbusRecord)record).getDataLength();
			}
			// Each branch tests the codec's class with instanceof, and the first match wins. The
			// CodecF, CodecG and CodecH encoders are built from the VIB alone, without the length.
			if (codec instanceof CodecA) {
				encoders.put(record.getKey().toString(), new CodecAEncoder(vib, len));
			} else if (codec instanceof CodecB) {
				encoders.put(record.getKey().toString(), new CodecBEncoder(vib, len));
			} else if (codec instanceof CodecBBigEndian) {
				encoders.put(record.getKey().toString(), new CodecBBigEndianEncoder(vib, len));
			} else if (codec instanceof CodecC) {
				encoders.put(record.getKey().toString(), vib != null ? 
						new CodecCEncoder(vib, len) : new CodecCEncoder(vib, len, false, true));
			} else if (codec instanceof CodecD) {
				encoders.put(record.getKey().toString(), new CodecDEncoder(vib, len));
			} else if (codec instanceof CodecF) {
				encoders.put(record.getKey().toString(), new CodecFEncoder(vib));
			} else if (codec instanceof CodecG) {
				encoders.put(record.getKey().toString(), new CodecGEncoder(vib));
			} else if (codec instanceof CodecH) {
				encoders.put(record.getKey().toString(), new CodecHEncoder(vib));
			} else if (codec instanceof CodecHexString) {
				encoders.put(record.getKey().toString(), new CodecLvarHexStrEncoder(vib, len));
			} else if (codec instanceof CodecManufacturer) {
				encoders.put(record.getKey().toString(), new CodecMfgEncoder(vib, len));
			} else if (codec instanceof CodecString) {
				encoders.put(record.getKey().toString(), new CodecLvarStrEncoder(vib, len));
			} else if (codec instanceof CodecString) {
				encoders.put(record.getKey().toString(), new CodecLvarStrEncoder(vib, len));
			}
		}
		return encoders;
	}
}
