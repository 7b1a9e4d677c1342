package com.prividex.tasks.wMBus;

/**
 * Represents the different WMbus Modes.
 */
public enum WMbusCommunicationMode {
    /**
     * The number after each letter marks the mode variant, for example T1 versus T2.
     */
    WMBUS_MODE_S1, WMBUS_MODE_S2, WMBUS_MODE_T1, WMBUS_MODE_T2, WMBUS_MODE_C1, WMBUS_MODE_C2

}
