/*
 * Entry point that strips a frame's leading length byte and decodes the declared number of
 * following bytes with MbusFrame.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.encryption.KeySupplier;

import java.util.Arrays;

public final class MbusFrameDecoder {

	private MbusFrameDecoder() {

	}

	public static DecodingResult decode(final byte[] wirelessMbusFrame, final KeySupplier keySupplier) {
		if (wirelessMbusFrame == null) {
			throw new IllegalArgumentException("Frame argument can not be null");
		}

		// skip length byte
		MbusFrame frame = (keySupplier != null ? new MbusFrame(keySupplier) : new MbusFrame());
		int length = (wirelessMbusFrame[0] & 0xFF);
		// The length byte is read as unsigned, 0 to 255. copyOfRange pads with zero bytes when the
		// array is shorter than 1 + length.
		byte[] data = Arrays.copyOfRange(wirelessMbusFrame, 1, 1 + length);
		return frame.yieldResult(data);
	}

}
