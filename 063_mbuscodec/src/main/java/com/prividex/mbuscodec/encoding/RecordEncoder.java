package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.decoding.IMbusRecord;

/**
 * Generalised interface for encoding data records, such as:
 * <ul>
 * <li>Block 0 metadata (keys)</li>
 * <li>Block 1 data records (keys and data)</li>
 * </ul>
 * 
 *
 */
public interface RecordEncoder {
	/**
	 * Encodes given record.
	 * 
	 * @param tmp - record to encode.
	 * @return byte array with encoded record (DIF, VIF + Key bytes), or empty byte array.
	 */
	byte[] encode(IMbusRecord tmp);
}
