/*
 * Pairs each storage period with a text id and a code: -1 for UNCHANGED, 0 for monthly and 1 for
 * half-monthly. It also maps a code back to its constant.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum StoragePeriod implements MbusEnum {

    UNCHANGED("unchanged", -1L),
    MONTHLY("monthly", 0L),
    HALF_MONTHLY("halfmonthly", 1L),

    ;

    private String id;
    private long value;

    // Reverse-lookup map for getting a constant from its value
    private static Map<Long, StoragePeriod> mapValues = new HashMap<Long, StoragePeriod>();

    static {
        // Runs once at class load, after all constants exist.
        for (StoragePeriod mode : StoragePeriod.values()) {
            mapValues.put(mode.value, mode);
        }
    }

    private StoragePeriod(String id, long value) {
        this.id = id;
        this.value = value;
    }

    /**
     * A map lookup on the boxed code; a code outside -1 to 1 returns null rather than throwing.
     */
    public static StoragePeriod fromValue(long id) {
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
