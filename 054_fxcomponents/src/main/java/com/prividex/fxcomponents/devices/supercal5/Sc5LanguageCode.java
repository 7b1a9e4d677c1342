/*
 * Declares an empty subclass of SonIntToEnumTextField typed to Supercal5LanguageCode, adding
 * nothing.
 */
package com.prividex.fxcomponents.devices.supercal5;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.tasks.supercal5.Supercal5LanguageCode;

public class Sc5LanguageCode extends SonIntToEnumTextField<Supercal5LanguageCode> {

}
