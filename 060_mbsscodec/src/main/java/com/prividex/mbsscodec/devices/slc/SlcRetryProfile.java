/*
 * Maps numeric retry profile ids to SLC profile constants; a static block fills the map from every
 * constant once, so lookups by id return the matching constant.
 */
package com.prividex.mbsscodec.devices.slc;

import com.prividex.mbsscodec.commands.RetryProfile;

import java.util.HashMap;
import java.util.Map;

public enum SlcRetryProfile implements RetryProfile {

    PROFILE1(1);

    static Map<Integer, SlcRetryProfile> valueMap = new HashMap<Integer, SlcRetryProfile>();
    private int id;

    static {
        for (SlcRetryProfile p : SlcRetryProfile.values()) {
            valueMap.put(new Integer(p.get()), p);
        }
    }

    private SlcRetryProfile(int id) {
        this.id = id;
    }

    @Override
    public Integer get() {
        return id;
    }

    @Override
    public SlcRetryProfile fromInt(int val) {
        // Uses the shared static map, so it works on any constant and returns null for an id with
        // no constant, such as 2.
        return valueMap.get(new Integer(val));
    }

}
