/*
 * Pairs each frame kind with a text id and a code: -1 for UNCHANGED, and 0 and 1 for the two
 * kinds. It also maps a code back to its constant.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum WMBusFrame implements MbusEnum {

    UNCHANGED("unchanged", -1L),
    OMS("oms", 0L),
    WALKBY("walkby", 1L),

    ;

    private String id;
    private long value;

    // Reverse-lookup map for getting a constant from its value
    private static Map<Long, WMBusFrame> mapValues = new HashMap<Long, WMBusFrame>();

    static {
        for (WMBusFrame mode : WMBusFrame.values()) {
            mapValues.put(mode.value, mode);
        }
    }

    private WMBusFrame(String id, long value) {
        this.id = id;
        this.value = value;
    }

    /**
     * The parameter named id is the numeric code; a code other than -1, 0 or 1 returns null.
     */
    public static WMBusFrame fromValue(long id) {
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
