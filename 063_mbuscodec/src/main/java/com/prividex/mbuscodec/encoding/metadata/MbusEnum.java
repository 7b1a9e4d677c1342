/*
 * Common contract that pairs a string id with a numeric code.
 */
package com.prividex.mbuscodec.encoding.metadata;

public interface MbusEnum {
	String getId();
	long getValue();
}
