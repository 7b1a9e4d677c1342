/*
 * Declares an empty subclass of SonIntToEnumTextField typed to SQ1BatteryType.
 */
package com.prividex.fxcomponents.devices.sq1;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.tasks.sq1.SQ1BatteryType;

public class MbusBatteryType extends SonIntToEnumTextField<SQ1BatteryType> {

}
