/*
 * Decoder for a data record with nothing to decode: whatever bytes it receives, it yields an empty
 * record list.
 */
package com.prividex.mbuscodec.decoding.body.data;

import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;
import java.util.Collections;

public final class EmptyData implements Decodable<Collection<IMbusRecord>> {

	@Override
	public final Collection<IMbusRecord> yieldResult(byte[] source) {
		return Collections.emptyList();
	}

}
