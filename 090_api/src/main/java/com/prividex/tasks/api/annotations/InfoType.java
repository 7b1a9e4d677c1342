/*
 * Enumerates the ten kinds of information an IdPattern can list in infos.
 */
package com.prividex.tasks.api.annotations;

public enum InfoType {
    ARTICLE,
    SERIAL_NUMBER,
    CHECKSUM,
    QUANTITY,
    SERIAL_NUMBER_LIST,
    MANUFACTURER,
    DEVICE_TYPE,
    VERSION,
    EXPIRY_DATE,
    ACCESS_CODE

}
