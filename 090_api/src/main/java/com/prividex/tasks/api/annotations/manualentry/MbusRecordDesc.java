package com.prividex.tasks.api.annotations.manualentry;

import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is the description of an access key of a simple
 * gas, water or heat value.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MbusRecordDesc {

    /**
     * The key, this record should be accessible with in the metadata of
     * results.
     *
     * @return the accessKey
     */
    MetadataRecord accessKey();

    /**
     * This is the ui key to translate the record name in the UI.
     *
     * @return the uiKey
     */
    String uiKey();

    /**
     * The units a value of this record may have.
     *
     * @return the array of units
     */
    ManualEntryUnit[] unit();

    /**
     * These are the specifications of the UI control for this record.
     *
     * @return ui control infos
     */
    UiControl control();
}
