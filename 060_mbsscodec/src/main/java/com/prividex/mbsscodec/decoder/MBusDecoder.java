/*
 * Drops the first four bytes of a frame, decodes the rest with MbusFrame and returns the result.
 * It logs all decoded records at debug level, and logs the value of each record whose text
 * contains the identification-number marker.
 */
package com.prividex.mbsscodec.decoder;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusFrame;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ todo
 * check if frame has 4 byte id at beginning
 * 
 *
 */
public class MBusDecoder {
    private static final Logger LOG = LoggerFactory.getLogger(MBusDecoder.class);

	public DecodingResult decodeMBusFrame(byte[] frame) {
		// remove first 4 byte
		byte[] frameShort = Arrays.copyOfRange(frame, 4, frame.length);

		// A frame shorter than four bytes makes copyOfRange throw before this point; a frame of
		// exactly four bytes reaches the decoder as an empty array.
		final DecodingResult decodingResult = (new MbusFrame().yieldResult(frameShort));
		LOG.debug("decoding result: " + decodingResult.getDecoded().toString());
		for (IMbusRecord rec : decodingResult.getDecoded()) {
			// Records are matched on their toString text, so the match depends on how IMbusRecord
			// renders itself.
			if (rec.toString().contains("IdentificationNumber-0-0-0-0")) {
				LOG.debug("decoding device with radioaddres " + rec.getValueAsString());
			}
		}
		return decodingResult;
	}

}
