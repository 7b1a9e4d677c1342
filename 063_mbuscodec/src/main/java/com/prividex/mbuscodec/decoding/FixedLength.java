/*
 * Reports the fixed length of the implementing element.
 */
package com.prividex.mbuscodec.decoding;

public interface FixedLength {
	int ownLength();
}
