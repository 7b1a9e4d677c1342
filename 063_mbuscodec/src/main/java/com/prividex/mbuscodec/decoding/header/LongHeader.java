/*
 * Decodes a long header. The first 8 bytes carry a 4-byte identification number, a 2-byte
 * manufacturer code, a version byte and a device-type byte. Manufacturer, device type and version
 * are stored in the current DecodingContext for later decoding steps, and the remaining bytes go
 * to an embedded ShortHeader. The total length therefore depends on what that ShortHeader decoded.
 */
package com.prividex.mbuscodec.decoding.header;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.DecodingContext;
import com.prividex.mbuscodec.decoding.FixedLengthDecodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LongHeader implements FixedLengthDecodable {

	/**
	 * This instance is kept between calls; its length changes with each decode, so `ownLength` is
	 * 8+5 = 13 before the first decode.
	 */
	private final ShortHeader firstPart = new ShortHeader();

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		List<IMbusRecord> result = new ArrayList<>();
		CodecA codecA = new CodecA();
		CodecManufacturer codecMan = new CodecManufacturer();
		CodecC codecC = new CodecC();
		CodecD codecD = new CodecD();

		IMbusRecord id = new MbusRecord(
				new MbusKey("IdentificationNumber", 0, 0, 0l, 0, KeyOrigin.Header), codecA
						.decode(ByteUtils.extract(source, 0, 4)), "", codecA);
		IMbusRecord manufacturer = new MbusRecord(
				new MbusKey("Manufacturer", 0, 0, 0l, 0, KeyOrigin.Header), codecMan.decode(ByteUtils
						.extract(source, 4, 2)), "", codecMan);
		IMbusRecord version = new MbusRecord(
				new MbusKey("Version", 0, 0, 0l, 0, KeyOrigin.Header), codecC
						.decode(ByteUtils.extract(source, 6, 1)), "", codecC);
		IMbusRecord deviceType = new MbusRecord(
				new MbusKey("DeviceType", 0, 0, 0l, 0, KeyOrigin.Header), codecD.decode(ByteUtils
						.extract(source, 7, 1)), "", codecD);

		result.add(id);
		result.add(manufacturer);
		result.add(version);
		result.add(deviceType);

		// applying the most important header results to the decoding context, as they might
		// also be needed to decipher a manufacturing specific data block encoded afterwards
		DecodingContext.get().setManufacturerId(manufacturer.getValueAsString());
		DecodingContext.get().setDeviceType(Medium.fromValue(deviceType.getValueAsLong()));
		DecodingContext.get().setVersion(version.getValueAsInteger());

		// Short Header follows the first 8 bytes
		result.addAll(firstPart.yieldResult(ByteUtils.extract(source, 8, source.length > 8 + 4 ? 5
				: 4)));

		return result;
	}

	@Override
	public final int ownLength() {
		// Correct only after `yieldResult`, since the short part's length is 4 or 5 depending on
		// the decoded mode.
		return 8 + firstPart.ownLength();
	}

	@Override
	public boolean appDataFollows() {
		return true;
	}

}
