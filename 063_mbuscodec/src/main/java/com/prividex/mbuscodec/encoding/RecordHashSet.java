/*
 * A HashSet of records that adds lookup by record key. Hashing works on whole records, not keys,
 * so containsKey and getFirst both scan every element in turn.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class RecordHashSet extends HashSet<IMbusRecord> {
	/** Serial. */
	private static final long serialVersionUID = -7706593439911813778L;

    public RecordHashSet() {
    }
    
    public RecordHashSet(final IMbusRecord... records) {
    	this(Arrays.asList(records));
    }

    public RecordHashSet(final Collection<? extends IMbusRecord> c) {
        super(c);
    }

    public RecordHashSet(final int initialCapacity) {
        super(initialCapacity);
    }
    
	/**
	 * A null key throws NullPointerException at key.equals once the set has an element. An empty
	 * set returns false.
	 */
	public boolean containsKey(final IMbusKey key) {
		final Iterator<IMbusRecord> it = this.iterator();
		
		while (it.hasNext()) {
			IMbusRecord record = it.next();
			if (key.equals(record.getKey())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null when nothing matches. With duplicate keys, "first" means first in HashSet
	 * iteration order, which is unspecified.
	 */
	public IMbusRecord getFirst(final IMbusKey key) {
		final Iterator<IMbusRecord> it = this.iterator();
		
		while (it.hasNext()) {
			IMbusRecord record = it.next();
			if (key.equals(record.getKey())) {
				return record;
			}
		}
		
		return null;
	}
}
