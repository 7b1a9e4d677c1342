/*
 * Four increment modes with integer codes 0 to 3, and a lookup from a code back to its mode.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile.utils;

import java.util.HashMap;
import java.util.Map;

public enum IncrementMode {

	ABSOLUTE(0), INCREMENT(1), DECREMENT(2), SIGNED_DIFFERENCE(3);

	private final int value;
	private static final Map<Integer, IncrementMode> mapValues = new HashMap<>();

	static {
		// The static block fills the lookup once at class load, so fromValue works as soon as the
		// enum is first used.
		for (final IncrementMode incrementMode : values()) {
			IncrementMode.mapValues.put(incrementMode.value, incrementMode);
		}
	}

	private IncrementMode(final int value) {
		this.value = value;
	}

	/**
	 * Returns null for any code outside 0 to 3, since HashMap.get yields null for absent keys.
	 */
	public static IncrementMode fromValue(final int value) {
		return IncrementMode.mapValues.get(value);
	}

}
