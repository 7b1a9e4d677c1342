/*
 * Decodes an unencrypted body as a run of data records, each a Drh header followed by its data.
 * Records are collected through DataFactory until the bytes run out or a record fails.
 */
package com.prividex.mbuscodec.decoding.body;

import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.body.data.DataFactory;
import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public final class PlainBody implements Decodable<DecodingResult> {

	/**
	 * Added to each record's start index to give its Drh an offset; a negative value means -1 is
	 * passed instead.
	 */
	private int myOffset;

	public PlainBody() {
		this(-1);
	}

	public PlainBody(final int offset) {
		this.myOffset = offset;
	}

	@Override
	public DecodingResult yieldResult(final byte[] source) {
		int i = 0;
		final List<IMbusRecord> records = new ArrayList<>();
		while (i < source.length) {
			// Start of the current record, so a failure returns the remainder from here rather
			// than from a half-consumed index.
			final int decodedOk = i;
			try {
				final Drh drh = new Drh(ByteUtils.extract(source, i, source.length - i),
						myOffset < 0 ? -1 : myOffset + i);
				final byte[] data = ByteUtils.extract(source, i + drh.ownLength(), drh.dataLength());
				i += drh.ownLength() + drh.dataLength();
				// The records collected so far are passed in so compact-profile data can find its
				// base value and date among them.
				records.addAll(DataFactory.create(records, drh).yieldResult(data));
			} catch (final Exception e) {
				// the undecodable remainder is handed back with the records decoded so far
				return new DecodingResult(records,
						new byte[0],
						ByteUtils.extract(source, decodedOk, source.length - decodedOk), source);
			}
		}
		// Reached only after every byte decoded, so the remainder is empty.
		return new DecodingResult(records, new byte[0], new byte[0], source);
	}

}
