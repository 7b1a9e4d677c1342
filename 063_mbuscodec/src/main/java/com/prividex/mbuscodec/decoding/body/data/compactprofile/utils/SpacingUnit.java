/*
 * Time units a spacing can be expressed in, including half-months and none.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile.utils;

public enum SpacingUnit {

	SECOND,
	MINUTE,
	HOUR,
	DAY,
	HALF_MONTH,
	NONE

}
