/*
 * Connection kinds used in known-device ids; valueOf maps each identification-API connection type
 * to the constant of the same name here.
 */
package com.prividex.tasks.api.warnings;

public enum ConnectionType {
    PRIVIDEX, WMBUS, UNKNOWN, MBUS, DIRECT, LORA;

    public static ConnectionType valueOf(com.prividex.device.identification.api.ConnectionType radio) {
        switch (radio) {
            case DIRECT:
                return DIRECT;
            case LORA:
                return LORA;
            case MBUS:
                return MBUS;
            case UNKNOWN:
                return UNKNOWN;
            case PRIVIDEX:
                return PRIVIDEX;
            case WMBUS:
                return WMBUS;
        }
        // Reached only for a source constant not listed above; a null argument throws in the
        // switch instead.
        return null;
    }
}
