/*
 * Lists serial parity modes and builds a static map from each constant's name to the constant.
 */
package com.prividex.libserial.api;

import java.util.HashMap;
import java.util.Map;

public enum Parity {
    EVEN, ODD, NONE, MARK, SPACE;

    private final static Map<String, Parity> mapValues = new HashMap<>();

    static {
        for (Parity parity : Parity.values()) {
            mapValues.put(parity.toString(), parity);
        }
    }
}
