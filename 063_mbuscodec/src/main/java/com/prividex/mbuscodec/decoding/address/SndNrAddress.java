/*
 * Decodes an eight-byte address field into four data-link records: manufacturer, identification
 * number, version and device type. Bytes 0–1 go through CodecManufacturer, 2–5 through CodecA, 6
 * through CodecC and 7 through CodecD. Each decoded value is also written into the context
 * returned by DecodingContext.get(), so this decoder changes shared state as well as returning
 * records.
 */
package com.prividex.mbuscodec.decoding.address;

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

import java.util.Arrays;
import java.util.Collection;

public final class SndNrAddress implements FixedLengthDecodable {

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		final CodecA codecA = new CodecA();
		final CodecManufacturer codecMan = new CodecManufacturer();
		final CodecC codecC = new CodecC();
		final CodecD codecD = new CodecD();

		final String mfgId = codecMan.decode(ByteUtils.extract(source, 0, 2));
		DecodingContext.get().setManufacturerId(mfgId);
		// Every record built here uses a key with zero numeric fields, KeyOrigin.Data_link as its
		// origin, and an empty unit string.
		final IMbusRecord manufacturer = new MbusRecord(new MbusKey("Manufacturer", 0, 0, 0L, 0, KeyOrigin.Data_link), mfgId, "");
		
		final String idNum = codecA.decode(ByteUtils.extract(source, 2, 4));
		DecodingContext.get().setRadioaddress(idNum);
		final IMbusRecord id = new MbusRecord(new MbusKey("IdentificationNumber", 0, 0, 0L, 0, KeyOrigin.Data_link), idNum, "");
		
		final Long ver = codecC.decode(ByteUtils.extract(source, 6, 1));
		// The context receives the version as an int, while the record keeps the Long.
		DecodingContext.get().setVersion(ver.intValue());
		final IMbusRecord version = new MbusRecord(new MbusKey("Version", 0, 0, 0L, 0, KeyOrigin.Data_link), ver, "");
		
		final Long devType = codecD.decode(ByteUtils.extract(source, 7, 1));
		// The context stores the code mapped through Medium.fromValue, while the record keeps the
		// raw Long code.
		DecodingContext.get().setDeviceType(Medium.fromValue(devType));
		final IMbusRecord deviceType = new MbusRecord(new MbusKey("DeviceType", 0, 0, 0L, 0, KeyOrigin.Data_link), devType, "");
		
		// Records are returned in byte order.
		return Arrays.asList(manufacturer,id,version,deviceType);
	}

	@Override
	public final int ownLength() {
		// Covers offsets 0 through 7, the highest byte read in yieldResult.
		return 8;
	}

	@Override
	public boolean appDataFollows() {
		return false;
	}
	
	

}
