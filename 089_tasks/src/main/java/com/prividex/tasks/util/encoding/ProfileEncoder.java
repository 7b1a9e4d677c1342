/*
 * Keeps record encoders keyed by string in insertion order, hands out that order as a list, and
 * copies all entries into a larger encoder map.
 */
package com.prividex.tasks.util.encoding;

import com.prividex.mbuscodec.encoding.RecordEncoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The encoders of one profile (a group of records written together, e.g. the slots of a custom
 * frame), by key string, in the order they were put.
 */
public class ProfileEncoder {

	private final Map<String, RecordEncoder> encoders = new LinkedHashMap<>();

	public void put(String key, RecordEncoder encoder) {
		// Putting an existing key again replaces its encoder but keeps its first position.
		encoders.put(key, encoder);
	}

	/**
	 * The key strings of the profile, in the order they were put.
	 */
	public List<String> getKeyList() {
		return new ArrayList<>(encoders.keySet());
	}

	/**
	 * Copies the profile's entries into the given encoder map, where they are looked up like any
	 * other key.
	 */
	public void registerToEncoderMap(Map<String, RecordEncoder> encoderMap) {
		// Entries whose key is already in encoderMap overwrite it.
		encoderMap.putAll(encoders);
	}
}
