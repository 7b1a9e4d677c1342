/*
 * Mask-based electronic error check for SUPERCAL_531 devices read by Read531Task. It passes
 * MY_MASK and the ErrorFlags record name to WarningRuleBaseElectronic.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read531Task;

@Applies(devices = KnownPrividexDevice.SUPERCAL_531.class,
		tasks = Read531Task.class)
public final class WarningRule531Electronic extends WarningRuleBaseElectronic {
	public static final int MY_MASK = 0x178;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

	/**
	 * These three default texts are not passed to the constructor; only the mask and record name
	 * are.
	 */
	public static final String DEFAULT_STR = "Electronic Error";
	public static final String DEFAULT_DESCRIPTION = "The device electronics has error condition.";
	public static final String DEFAULT_RESOLUTION = "Please check the device and eventually replace it if necessary.";

	public WarningRule531Electronic() {
		super(MY_MASK, MY_MBUS_KEY_NAME);
	}
}
