/*
 * Declares how an enum of record ids describes one entry in a custom frame. It gives the entry's
 * value and length, flags for hidden and for the start or end of encryption, a lookup by value and
 * the ids that follow it.
 */
package com.prividex.tasks.devices.api;

import java.util.List;

/**
 * A record id of a device's custom frames: its value, its length within the frame, whether it is
 * hidden from selection, whether it opens or closes an encrypted block, and the hidden ids that
 * follow it in the frame.
 *
 * @param <T> the enum implementing this interface
 */
public interface MbusRecordId<T> {

    Integer getIntegerValue();

    /**
     * Hidden ids are kept out of selection but can still follow another id through
     * getConnectedIds.
     */
    boolean isHidden();

    int lengthInFrame();

    boolean isEncryptionStart();

    boolean isEncryptionEnd();

    /**
     * The id of the same enum with the given value, or null.
     */
    <R extends MbusRecordId<?>> R fromInt(int value);

    /**
     * The ids that follow this one in a frame, or null.
     */
    List<MbusRecordId<T>> getConnectedIds();
}
