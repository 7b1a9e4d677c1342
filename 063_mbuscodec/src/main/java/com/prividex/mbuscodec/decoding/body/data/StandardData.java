/*
 * Decodes one ordinary data record by passing its header and data bytes to MbusRecordFactory,
 * returning the single resulting record in a one-element list.
 */
package com.prividex.mbuscodec.decoding.body.data;

import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecordFactory;
import com.prividex.mbuscodec.decoding.body.drh.Drh;

import java.util.Arrays;
import java.util.Collection;

public final class StandardData implements Decodable<Collection<IMbusRecord>> {

	private final Drh drh;

	public StandardData(final Drh drh) {
		this.drh = drh;
	}

	@Override
	public final Collection<IMbusRecord> yieldResult(final byte[] source) {
		// Arrays.asList gives a fixed-size list, so callers must copy it before adding.
		return Arrays.asList(MbusRecordFactory.createRecord(drh, source));
	}

}
