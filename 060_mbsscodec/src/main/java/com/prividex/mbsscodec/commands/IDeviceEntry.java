/*
 * Reads and replaces a device entry held as raw bytes.
 */
package com.prividex.mbsscodec.commands;

public interface IDeviceEntry {
    byte[] getDeviceEntryValue();

    void setDeviceEntryValue(byte[] deviceEntry);
}
