/*
 * Pairs each state with a text id and a numeric code, with -1 for UNCHANGED beside 0 and 1, and
 * maps codes back to constants.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum State implements MbusEnum {

    UNCHANGED("unchanged", -1L),
    DISABLED("disabled", 0L),
    ENABLED("enabled", 1L),

    ;

    private String id;
    private long value;

    // Reverse-lookup map for getting a constant from its value
    private static Map<Long, State> mapValues = new HashMap<Long, State>();

    static {
        for (State mode : State.values()) {
            mapValues.put(mode.value, mode);
        }
    }

    private State(String id, long value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Only -1, 0 and 1 are found; any other code, such as 2, gives null, so callers must check the
     * result before use.
     */
    public static State fromValue(long id) {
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
