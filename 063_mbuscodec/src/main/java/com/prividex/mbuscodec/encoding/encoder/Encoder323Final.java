package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a {@link Encodable} implementation for the output {@link RecordHashSet}
 * containing 3.23 specific values.
 * 
 *
 */
public final class Encoder323Final implements Encodable {

	private final CodecA codecA = new CodecA();
	private final CodecF codecF = new CodecF();
	
	/** Converts password (long) value to hex if password is long (more that 8 digits) or negative.
	 * @param tmp - password as {@link IMbusRecord}.
	 * 
	 * @return Hex string of {@code tmp.getValueAsLong()} if {@code tmp.getValueAsLong()} contains more than 8 digits or is negative. 
	 */
	protected String getPasswordAsString(final IMbusRecord tmp) {
		return getPasswordAsString(tmp.getValueAsLong());
	}

	/** Converts password (long) value to hex if password is long (more that 8 digits) or negative.
	 * @param tmp - Long password
	 * 
	 * @return Hex string of {@code tmp} if {@code tmp} contains more than 8 digits or is negative. 
	 */
	protected String getPasswordAsString(final Long tmp) {
		return tmp > 99999999 || tmp < 0 ?
				Long.toHexString(tmp & 0x3FFFFFFFFFFFFFFFL): tmp.toString();
	}
	/*
	 * (non-Javadoc)
	 * @see com.prividex.mbuscodec.encoding.Encodable#yieldRaws(com.prividex.mbuscodec.encoding.RecordHashSet)
	 */
	@Override
	public Iterable<byte[]> yieldRaws(RecordHashSet records) {
		final List<byte[]> result = new ArrayList<>();
		if (records.containsKey(MetadataRecord.INSTALLER_PASSWORD_323.getKey())) {			
			IMbusRecord tmp = records.getFirst(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecA.code(getPasswordAsString(tmp.getValueAsLong()), 4)));
		}
		if (records.containsKey(MetadataRecord.NEW_INSTALLER_PASSWORD_323.getKey())) {
			IMbusRecord tmp = records.getFirst(MetadataRecord.NEW_INSTALLER_PASSWORD_323.getKey());
			result.add(ByteUtils.concat(new byte[0], codecA.code(getPasswordAsString(tmp.getValueAsLong()), 4)));
		}
		if (records.containsKey(MetadataRecord.ADJUST_CLOCK_323.getKey())) {
			// clock is set to the current time, the record value is not used
			final byte[] now = codecF.code(MbusDateTime.now(), 4);
			result.add(ByteUtils.concat(new byte[0],now));
		}
		
		result.add(new byte[0]);
		return result;
	}
}
