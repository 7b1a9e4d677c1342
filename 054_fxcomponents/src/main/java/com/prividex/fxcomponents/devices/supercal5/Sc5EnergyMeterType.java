/*
 * Declares an empty subclass of SonIntToEnumTextField typed to Supercal5EnergyMeterType, adding
 * nothing.
 */
package com.prividex.fxcomponents.devices.supercal5;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.tasks.supercal5.Supercal5EnergyMeterType;

public class Sc5EnergyMeterType extends SonIntToEnumTextField<Supercal5EnergyMeterType> {

}
