package com.prividex.tasks.api.annotations.manualentry;

import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is a description interface for manual entry support.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ManualEntry {

    /**
     * Array of EN13757_DeviceType, this manual entry should be used for.
     *
     * @return Array of EN13757_DeviceTypes
     */
    EN13757_DeviceType[] deviceTypes();

    /**
     * The key in the MetadataCollector to get the device type information.
     *
     * @return the key
     */
    MetadataRecord deviceTypeKey();

    /**
     * Array of records which support manual entry.
     *
     * @return the record descriptions
     */
    MbusRecordDesc[] records();

    /**
     * The key in the MetadataCollector to get the radio address.
     *
     * @return the key
     */
    MetadataRecord radioAddressKey();
}
