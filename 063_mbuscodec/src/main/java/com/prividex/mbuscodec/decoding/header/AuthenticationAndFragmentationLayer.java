/*
 * Decodes an Authentication and Fragmentation Layer block. It reads a length byte, a fragmentation
 * id byte and a control byte, then reads optional fields whose presence is set by bits of the
 * control byte. Each field becomes a record, and a running position `pos` keeps the reads in
 * sequence. The decoded length and flags are stored on the instance, so `ownLength` only reflects
 * the telegram after `yieldResult` has run on it.
 */
package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AuthenticationAndFragmentationLayer implements FixedLengthDecodable {

	/**
	 * Holds 19 only until `yieldResult` replaces it with the decoded length byte, so `ownLength`
	 * reports 20 before any decoding.
	 */
	private Long myLen = new Long(19l);

	/**
	 * In mbus telegram: ID=Byte #1
	 */
	private Long myId;
	private Long myCtrl;

	// fragmentation
	private boolean isFirst = false;
	private boolean isLast = false;
	private boolean isFragmented = false;

	// mctl=byte should follow (according to last ctrl byte)
	private boolean hasMctl = false;
	// "length": 2,
	private boolean hasMlen = false;
	// "counter": 4,
	private boolean hasMcnt = false;
	// "mac": 8,
	private boolean hasMAC = false;
	// "key": 2
	private boolean hasKeyInfo = false;

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		CodecC codecC = new CodecC();
		CodecD codecD = new CodecD();
		CodecHexString codecHexStr = new CodecHexString();
		List<IMbusRecord> ret = new ArrayList<>(8);

		int pos = 0;
		myLen = codecD.decode(ByteUtils.extract(source, pos, 1));
		pos++;
		IMbusRecord length = new MbusRecord(new MbusKey("AFL_LengthField", 0, 2, 0l, 0), myLen, "", codecD);
		ret.add(length);

		// -- derived result: fragmentation ---------------------------------
		myId = codecC.decode(ByteUtils.extract(source, pos, 1));
		pos++;
		// An id of 0 counts as unfragmented, and ids 0 and 1 both count as the first fragment. For
		// example, id 3 gives fragmented but not first.
		this.isFragmented = myId != 0;
		this.isFirst = myId <= 1;
		IMbusRecord fragId = new MbusRecord(new MbusKey("AFL_FragmentationId", 0, 2, 0l, 0), myId, "", codecC);
		ret.add(fragId);
		// -------------------------------------------------------------

		myCtrl = codecC.decode(ByteUtils.extract(source, pos, 1));
		pos++;

		// -- derived results:
		this.isLast = (myCtrl & 0x40) != 0;

		this.hasMctl = (myCtrl & 0x20) != 0;
		this.hasMlen = (myCtrl & 0x10) != 0;
		this.hasMcnt = (myCtrl & 0x08) != 0;
		this.hasMAC = (myCtrl & 0x04) != 0;
		this.hasKeyInfo = (myCtrl & 0x02) != 0;

		IMbusRecord fragCtrl = new MbusRecord(new MbusKey("AFL_FragmentationControl", 0, 2, 0l, 0), myCtrl, "", codecC);
		ret.add(fragCtrl);

		// ---- dependent on previous Control field byte ---------
		if (hasMctl) {
			long mctl = codecC.decode(ByteUtils.extract(source, pos, 1));
			pos++;
			byte messageControlNibble = (byte) (mctl & 0x0f);
			// TODO first nibble + second-nibble?
			// TODO yieldResultsFor ? In this case: we need to decode this information

			ret.add(new MbusRecord(new MbusKey("AFL_MessageControl", 0, 2, 0l, 0), mctl, "", codecC));
		}
		if (hasKeyInfo) {
			ret.add(new MbusRecord(new MbusKey("AFL_KeyInformation", 0, 2, 0l, 0), codecC.decode(ByteUtils.extract(source, pos, 2)), "", codecC));
			pos += 2;
		}
		if (hasMcnt) {
			ret.add(new MbusRecord(new MbusKey("AFL_MessageCounter", 0, 2, 0l, 0), codecC.decode(ByteUtils.extract(source, pos, 4)), "", codecC));
			pos += 4;
		}
		if (hasMAC) {
			// The 8-byte MAC is decoded as a hex string rather than as a number.
			ret.add(new MbusRecord(new MbusKey("AFL_MessageAuthentication", 0, 2, 0l, 0),
					codecHexStr.decode(ByteUtils.extract(source, pos, 8)), "", codecHexStr));
			pos += 8;
		}
		if (hasMlen) {
			ret.add(new MbusRecord(new MbusKey("AFL_MessageLength", 0, 2, 0l, 0), codecC.decode(ByteUtils.extract(source, pos, 2)), "", codecC));
			pos += 2;
		}
		return ret;
	}

	@Override
	public final int ownLength() {
		// Adds one byte for the length field itself. If the length field decodes to 15, this
		// returns 16.
		return myLen.intValue() + 1;// byte length plus the length field
		// itself
	}

	@Override
	public boolean appDataFollows() {
		// Never reports application data as following this layer.
		return false;
	}
}
