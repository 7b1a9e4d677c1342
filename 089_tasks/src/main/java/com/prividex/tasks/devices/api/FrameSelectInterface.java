/*
 * Pairs an interface's numeric value with the M-Bus key of its frame-selection record.
 */
package com.prividex.tasks.devices.api;

import com.prividex.mbuscodec.decoding.IMbusKey;

/**
 * An interface of a device whose frame can be selected, with the key of the record that holds the
 * selection.
 */
public interface FrameSelectInterface {

    Integer getIntegerValue();

    IMbusKey getMBusKey();
}
