/*
 * Maps the device's integer access levels to AccessLevel constants and back. Each constant carries
 * its value, and a table built once when the enum loads answers lookups by value.
 */
package com.prividex.osgi.accesslevel.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Access levels of a device, ordered by their integer values; the values are those the devices
 * report in "DeviceAccessRightLevel-0-0-0-0".
 */
public interface AccessLevelControl {

	public static enum AccessLevel {
		User(0), Installer(1), Verifier(2), Manufacturer(3);

		private static final Map<Integer, AccessLevel> id2level = new HashMap<>();

		static {
			for (AccessLevel level : values()) {
				// The values 0 to 3 are distinct, so no constant overwrites another's entry, and
				// fromIntValue(2) gives Verifier.
				id2level.put(level.getIntegerValue(), level);
			}
		}

		private final int value;

		private AccessLevel(int value) {
			this.value = value;
		}

		public Integer getIntegerValue() {
			return value;
		}

		/**
		 * Returns null for an unknown or null value.
		 */
		public static AccessLevel fromIntValue(Integer value) {
			return id2level.get(value);
		}
	}
}
