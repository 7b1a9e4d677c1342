/*
 * Declares an empty subclass of SonIntToEnumTextField typed to EN13757_DeviceType, the same as
 * MbusDeviceType.
 */
package com.prividex.fxcomponents.devices.supercal5;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

public class Sc5DeviceType extends SonIntToEnumTextField<EN13757_DeviceType> {

}
