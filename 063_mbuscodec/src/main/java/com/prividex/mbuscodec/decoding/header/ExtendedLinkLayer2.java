/*
 * Decodes the eight-byte extended link layer with fixed offsets. Byte 0 is the control field
 * (CodecD), byte 1 is the access number, bytes 2 to 5 are the synchronization value and bytes 6 to
 * 7 are the payload CRC, the last three decoded with CodecC. The length is always 8 and no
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

public final class ExtendedLinkLayer2 implements FixedLengthDecodable {

	/*
	 * Extended Link Header: The extended link layer always has the length of
	 * 8 Bytes
	 */

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		CodecC codecC = new CodecC();
		CodecD codecD = new CodecD();
		IMbusRecord control = new MbusRecord(new MbusKey("ELL_ControlField", 0, 2, 0l, 0), codecD.decode(ByteUtils.extract(source, 0, 1)), "", codecD);
		IMbusRecord accessNumber = new MbusRecord(new MbusKey("ELL_AccessNumber", 0, 2, 0l, 0), codecC.decode(ByteUtils.extract(source, 1, 1)), "", codecC);
		IMbusRecord synch = new MbusRecord(new MbusKey("ELL_Syncronization", 0, 2, 0l, 0), codecC.decode(ByteUtils.extract(source, 2, 4)), "", codecC);
		IMbusRecord payloadCrc = new MbusRecord(new MbusKey("ELL_PayloadCRC", 0, 2, 0l, 0), codecC.decode(ByteUtils.extract(source, 6, 2)), "", codecC);

		// Records come out as access number, control, synchronization, CRC, not in byte order.
		return Arrays.asList(accessNumber, control, synch, payloadCrc);
	}

	@Override
	public final int ownLength() {
		return 8;
	}

	@Override
	public boolean appDataFollows() {
		return false;
	}
}
