/*
 * Pairs each process constant with a text id and a numeric code. It looks a constant up from its
 * code through a map that is filled once, when the enum loads.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Process implements MbusEnum {

    READ("read", 0x00L),
    WRITE("write", 0x01L),
    RESET("reset", 0xAB),
	//Commands
    TO_NORMAL_MODE("normalmode", 0xAC),
    TO_STORAGE_MODE("storagemode", 0xAD),
    SEND_WMBUS_FRAME("sendwmbusframe", 0xAE),
    DAY_CROSSING("forcedaycrossing", 0xAF),
    HOUR_CROSSING("forcehourcrossing", 0xB0),
    MINUTE_CROSSING("forceminutecrossing", 0xB1),
    FAKE_MONTHLY_VALUES("storefakemonthlyvalues", 0xB2),    
	;

    private String id;
    private long value;

    // Reverse-lookup map for getting a constant from its value
    private static Map<Long, Process> mapValues = new HashMap<Long, Process>();

    static {
        // Enum constants are built before any static field, so the map is filled here. Reading a
        // non-constant static field in the constructor would not compile.
        for (Process mode : Process.values()) {
            mapValues.put(mode.value, mode);
        }
    }

    private Process(String id, long value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns null for a code that no constant uses, e.g. 0x02 or 0xAA, since the codes jump from
     * 0x01 to 0xAB.
     */
    public static Process fromValue(long id) {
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
