package com.prividex.fuji.osgi.mbusdata.api;

/**
 * The DeviceEventConstants class contains the constants definition for DeviceEvent topic and properties.
 * Topic is: com/prividex/fuji/osgi/mbusdata/api/<TYPE>. The TYPE values are DISCONNECTED, CONNECTED.
 * 
 */
public final class DeviceEventConstants {
    // Topic
    public static final String TOPIC_BASE = "com/prividex/fuji/osgi/mbusdata/api/";
    /**
     * Gives "com/prividex/fuji/osgi/mbusdata/api/CONNECTED".
     */
    public static final String TOPIC_CONNECTED = TOPIC_BASE
            + "CONNECTED";
    public static final String TOPIC_DISCONNECTED = TOPIC_BASE
            + "DISCONNECTED";
    /**
     * The trailing "*" is the OSGi event wildcard, so it matches both CONNECTED and DISCONNECTED.
     */
    public static final String TOPIC_ALL = TOPIC_BASE + "*";

    // Event property key
    public static final String PROPERTY_KEY_TARGET = "target";

    // Private constructor
    private DeviceEventConstants(){

    }
}
