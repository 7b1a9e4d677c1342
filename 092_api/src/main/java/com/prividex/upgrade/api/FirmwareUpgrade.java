/*
 * Declares a full-firmware upgrade that takes a package stream and a physical serial port and
 * returns a success flag.
 */
package com.prividex.upgrade.api;

import com.prividex.libserial.api.PhysicalSerial;

import java.io.InputStream;

public interface FirmwareUpgrade {

    /**
     * 进行固件全量更新
     */
    boolean upgradeFullFirmware(InputStream packetStream, PhysicalSerial physicalSerial);

}
