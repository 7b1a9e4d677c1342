/*
 * Defines a system-error warning rule that tests bit 3 of the Status-0-0-0-0 reading against 1
 * through WarningRuleOneBitComparison. It reports at DEVICE_ERROR severity. It reads the same
 * status key as the normal-mode rule, so the two check different bits of one value. @Applies lists
 * SupercomW1 and SupercomW2 together with the three reading task classes.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgImage(svgPath = "m 16.000001,24.859245 q 0.666666,0 1.148132,-0.481467 0.481511,-0.481467 0.481511,-1.148133 0,-0.666668 -0.481511,-1.148178 Q 16.666667,21.6 16.000001,21.6 q -0.666668,0 -1.148134,0.481467 -0.481511,0.48151 -0.481511,1.148178 0,0.666666 0.481511,1.148133 0.481466,0.481467 1.148134,0.481467 z m -1.481468,-6.637022 h 2.962934 V 6.8740889 H 14.518533 Z M 9.3333334,32 0,22.666667 V 9.3333334 L 9.3333334,0 H 22.666667 L 32,9.3333334 V 22.666667 L 22.666667,32 Z m 1.2444446,-2.962933 h 10.844444 l 7.614845,-7.614845 V 10.577778 L 21.422222,2.9629334 H 10.577778 L 2.9629334,10.577778 v 10.844444 z m 5.422223,-13.037066 z")
@Applies(devices = {SupercomW1.class, SupercomW2.class }, tasks = {ReadW1RTask.class, ReadW2RTask.class, WMBusDeviceTask.class})
@TaskAlert.PngImage(path="",width=32,height=32)
public final class WarningRuleSupercomW1SystemError extends WarningRuleOneBitComparison {
	// Bit index in the status value. If bits are counted from zero at the least significant end, a
	// status of 0x08 has it set, and 0x88 sets both this bit and bit 7, which the normal-mode rule
	// checks.
	public static final int MY_BIT = 3;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	public static final String DEFAULT_STR = "System error";
	@TranslationKey(DEFAULT_STR)
	public static final String SYSTEMERROR_STR = "w1_systemerror";
	public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 has internal error.";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String SYSTEMERROR_DESCRIPTION = "w1_systemerrordescription";
	public static final String DEFAULT_RESOLUTION = "Replace the device";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String SYSTEMERROR_RESOLUTION = "w1_systemerrorresolution";
	

	public WarningRuleSupercomW1SystemError() {
		super(MY_BIT,MY_VALUE, MY_MBUS_KEY_NAME, SYSTEMERROR_STR, SYSTEMERROR_DESCRIPTION, SYSTEMERROR_RESOLUTION);
	}

	// Returning DEVICE_ERROR here overrides the superclass's severity.
	@Override
	protected TaskWarning.Severity getRuleSeverity() {
		return TaskWarning.Severity.DEVICE_ERROR;
	}

}
