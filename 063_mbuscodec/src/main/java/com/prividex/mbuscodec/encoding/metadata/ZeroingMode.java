/*
 * Pairs each zeroing schedule with a text id and a code from 0 to 4, or -1 for UNCHANGED. It maps
 * codes back to constants through a map filled at class load.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum ZeroingMode implements MbusEnum {

    UNCHANGED("unchanged", -1L),
    NEVER("never", 0L),
    AT_END_OF_YEAR("endofyear", 1L),
    AT_SET_DAY("setday", 2L),
    AT_SUMMER_START("summerstart", 3L),
    AT_WINTER_START("winterstart", 4L);

    private String id;
    private long value;

    // Reverse-lookup map for getting a constant from its value
    private static Map<Long, ZeroingMode> mapValues = new HashMap<Long, ZeroingMode>();

    static {
        for (ZeroingMode mode : ZeroingMode.values()) {
            mapValues.put(mode.value, mode);
        }
    }

    private ZeroingMode(String id, long value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Codes run without gaps from -1 to 4, so anything outside that range, such as 5, returns
     * null.
     */
    public static ZeroingMode fromValue(long id) {
        return mapValues.get(id);
    }

    /* (non-Javadoc)
     * @see com.prividex.mbuscodec.encoding.metadata.MbusEnum#getId()
     */
    @Override
	public String getId() {
        return this.id;
    }

    /* (non-Javadoc)
     * @see com.prividex.mbuscodec.encoding.metadata.MbusEnum#getValue()
     */
    @Override
	public long getValue() {
        return this.value;
    }
}
