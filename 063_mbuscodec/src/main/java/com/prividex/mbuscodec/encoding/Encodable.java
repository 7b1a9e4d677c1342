/*
 * Declares one operation that yields raw byte arrays, given a RecordHashSet filter.
 */
package com.prividex.mbuscodec.encoding;

public interface Encodable {
    Iterable<byte[]> yieldRaws(RecordHashSet filter);
}
