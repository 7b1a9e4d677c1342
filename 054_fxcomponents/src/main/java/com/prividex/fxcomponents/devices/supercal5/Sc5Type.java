/*
 * Declares an empty subclass of SonIntToEnumTextField typed to Supercal5Type, adding no members.
 */
package com.prividex.fxcomponents.devices.supercal5;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.tasks.supercal5.Supercal5Type;

public class Sc5Type extends SonIntToEnumTextField<Supercal5Type> {

}
