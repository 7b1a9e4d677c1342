/*
 * Declares what an enum of custom frames exposes: its numeric id and length, the key names and
 * allowed record ids of its slots, and the record ids used as list terminator and as fill value.
 */
package com.prividex.tasks.devices.api;

import java.util.List;

/**
 * A user-defined frame of a device: its id, its length, the record key names of its slots and the
 * record ids that may fill them.
 *
 * @param <E> the enum implementing this interface
 */
public interface CustomFrameEnum<E> {

    /**
     * The frame id; fromIntegerValue maps such a value back to its constant.
     */
    Integer getIntegerValue();

    int frameLength();

    /**
     * The frame with the given id, or null.
     */
    E fromIntegerValue(int frameId);

    List<String> getRecordNames();

    <R extends MbusRecordId<?>> R[] getRecordIDs();

    <R extends MbusRecordId<?>> R getRecordListTerminator();

    <R extends MbusRecordId<?>> R getRecordListFillValue();
}
