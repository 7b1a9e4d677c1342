/*
 * ControlsFX toggle switch subclassed with no added behavior, giving it its own type.
 */
package com.prividex.fxcomponents;

import org.controlsfx.control.ToggleSwitch;

public class SonToggleSwitch extends ToggleSwitch {

}
