/*
 * Declares an empty subclass of SonIntToEnumTextField typed to Supercal5ApprovalType, adding
 * nothing.
 */
package com.prividex.fxcomponents.devices.supercal5;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.tasks.supercal5.Supercal5ApprovalType;

public class Sc5ApprovalType extends SonIntToEnumTextField<Supercal5ApprovalType> {

}
