package com.prividex.mbsscodec.devices.slc;

/**
 * This enum defines antenna selection bits
 */
public enum SlcAntennaSelection {

	/**
	 * Only bit 0 is examined: clear selects the internal antenna, set selects the external one.
	 */
	INTERNAL_ANTENNA(0, 0x01),
	EXTERNAL_ANTENNA(0x01, 0x01);

	/** value to compare */
	private int value;
	/** mask to build value to compare */
	private int mask;

	/**
	 * @param value
	 * @param mask
	 */
	SlcAntennaSelection(int value, int mask) {
		this.value = value;
		this.mask = mask;
	}

	/**
	 * Parse list of enum value from integer value
	 * @param val
	 * @return
	 */
	static SlcAntennaSelection fromValue(int val) {
		// Since both masks are 0x01, every value matches one of the two; the default return is
		// never reached with these constants.
		for (SlcAntennaSelection v : values()) {
			if ((v.mask & val) == v.value) {
				return v;
			}
		}
		return SlcAntennaSelection.INTERNAL_ANTENNA;
	}

	/**
	 * @return
	 */
	int getValue() {
		return value;
	}

}
