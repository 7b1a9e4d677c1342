/*
 * Produces device entries of type T from a model identification, with alarm, version and link
 * details and optional AES-128 or user-key flags, or with an address.
 */
package com.prividex.mbsscodec.commands;

import com.prividex.mbuscomm.IModelIdentification;

public interface IDeviceEntryFactory<T extends IDeviceEntry> {

    T getDeviceEntry(
            IModelIdentification iModelIdentification, int alarmCheckCode, byte productVersion,
            byte linkType, boolean isAes128, boolean hasUserKey);

    T getDeviceEntry(IModelIdentification iModelIdentification, int alarmCheckCode, byte productVersion,
                     byte linkType);

    T getDeviceEntry(IModelIdentification iModelIdentification, int address);
}
