/*
 * Declares an empty subclass of SonIntToEnumTextField typed to EN13757_DeviceType, with no members
 * of its own.
 */
package com.prividex.fxcomponents.devices;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

public class MbusDeviceType extends SonIntToEnumTextField<EN13757_DeviceType> {

}
