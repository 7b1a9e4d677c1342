package com.prividex.mbuscodec.decoding;

import java.util.Collection;

/**
 * A fixed-size frame part that decodes into a collection of records.
 */
public interface FixedLengthDecodable extends Decodable<Collection<IMbusRecord>>, FixedLength {
	/**
	 * Returns true, if application data follows
	 * 
	 * @return true, if application data follows
	 */
	boolean appDataFollows();
}
