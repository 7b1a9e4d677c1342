/*
 * Decodes the two-byte extended link layer. Byte 0 is the control field, decoded with CodecD, and
 * byte 1 is the access number, decoded with CodecC. The length is fixed at 2 bytes and no
 * application data is reported as following.
 */
package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;
import java.util.Collection;

public final class ExtendedLinkLayer1 implements FixedLengthDecodable {

	/*
	 * Extended Link Header: The extended link layer always has the length of
	 * 2 Bytes
	 */

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		CodecC codecC = new CodecC();
		CodecD codecD = new CodecD();
		// Offsets are absolute from the start of `source`, so the caller must pass a slice that
		// begins at this layer.
		IMbusRecord control = new MbusRecord(new MbusKey("ELL_ControlField", 0, 1, 0l, 0), codecD.decode(ByteUtils.extract(source, 0, 1)), "", codecD);
		IMbusRecord accessNumber = new MbusRecord(new MbusKey("ELL_AccessNumber", 0, 1, 0l, 0), codecC.decode(ByteUtils.extract(source, 1, 1)), "", codecC);

		// The access number is listed before the control field even though it is read second;
		// callers that go by position see this order.
		return Arrays.asList(accessNumber, control);
	}

	@Override
	public final int ownLength() {
		return 2;
	}

	@Override
	public boolean appDataFollows() {
		return false;
	}
}
