/*
 * Turns the bytes of a frame into a result of type T.
 */
package com.prividex.mbuscodec.decoding;

public interface Decodable<T> {
	T yieldResult(final byte[] frame);
}
