package com.prividex.mbuscodec.encoding.encoder;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Common functionality for all encoders.
 * 
 *
 */
public abstract class AbstractEncoder implements Encodable {
	private final Set<IMbusKey> knownKeys;
	
	public AbstractEncoder(final Collection<IMbusKey> knownKeys) {
		this.knownKeys = new HashSet<IMbusKey>(knownKeys);
	}
	/*
	 * (non-Javadoc)
	 * @see com.prividex.mbuscodec.encoding.Encodable#yieldRaws(com.prividex.mbuscodec.encoding.RecordHashSet)
	 */
	@Override
	public final Iterable<byte[]> yieldRaws(RecordHashSet records) {
		final List<byte[]> result = new ArrayList<>();
		for (final IMbusRecord r : records) {
			if (knownKeys.contains(r.getKey())) {
					result.add(yieldRaw(r));
			}
		}
		return result;
	}
	/**
	 * Encodes single record, if it is known.
	 * 
	 * @param r - original record, to encode.
	 * @return encoded raw data.
	 */
	protected abstract byte[] yieldRaw(IMbusRecord r);
}
