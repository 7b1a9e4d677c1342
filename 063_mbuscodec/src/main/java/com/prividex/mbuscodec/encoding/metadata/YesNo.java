/*
 * Pairs yes, no and unchanged with text ids and the codes 1, 0 and -1, and maps a code back to its
 * constant.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum YesNo implements MbusEnum {

    UNCHANGED("unchanged", -1L),
    YES("yes", 1L),
    NO("no", 0L),

    ;

    private String id;
    private long value;

    // Reverse-lookup map for getting a constant from its value
    private static Map<Long, YesNo> mapValues = new HashMap<Long, YesNo>();

    static {
        for (YesNo mode : YesNo.values()) {
            mapValues.put(mode.value, mode);
        }
    }

    private YesNo(String id, long value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Lookup goes by code, not by declared order: YES is declared before NO, yet fromValue(0)
     * gives NO and fromValue(1) gives YES; other codes give null.
     */
    public static YesNo fromValue(long id) {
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
