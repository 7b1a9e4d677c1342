/*
 * Defines a warning rule for a device that is not in normal mode. It passes a bit position, an
 * expected bit value, a status reading key and three translation keys to
 * WarningRuleOneBitComparison, which performs the check. All settings are static constants
 * forwarded by the no-argument constructor. Severity comes from the superclass because
 * getRuleSeverity is not overridden.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgImage(svgPath = "m 2.1160157,29.888943 h 5.031129 V 16.446714 H 24.852877 v 13.442229 h 5.03113 V 11.300315 L 16.000011,2.5000002 2.1160157,11.300315 Z M 1e-5,32.000003 V 9.8818237 L 16.000011,0 32.000013,9.8818237 V 32.000003 H 22.736871 V 18.557774 H 9.2631507 v 13.442229 z m 11.622137,0 v -2.563476 h 2.56948 v 2.563476 z m 3.093145,-5.040836 v -2.563475 h 2.569439 v 2.563475 z m 3.093103,5.040836 v -2.563476 h 2.569481 v 2.563476 z M 7.1471447,16.446714 H 24.852877 Z")
@Applies(devices = {SupercomW1.class, SupercomW2.class }, tasks = {ReadW1RTask.class, ReadW2RTask.class , WMBusDeviceTask.class})
@TaskAlert.PngImage(path="",width=32,height=32)
public final class WarningRuleSupercomW1NormalMode extends WarningRuleOneBitComparison {
	// Bit index within the Status-0-0-0-0 reading. If bits are counted from zero at the least
	// significant end, a status of 0x80 (128) has it set and 0x7F (127) does not.
	public static final int MY_BIT = 7;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	public static final String DEFAULT_STR = "Not in normal mode";
	@TranslationKey(DEFAULT_STR)
	public static final String NORMALMODEERROR_STR = "w1_normalmodeerror";
	public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 is not in the normal operating mode.";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String NORMALMODE_DESCRIPTION = "w1_normalmodedescription";
	public static final String DEFAULT_RESOLUTION = "Check the installation and if needed force device to normal mode with Superprog";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String NORMALMODE_RESOLUTION = "w1_normalmoderesolution";
	
	
	public WarningRuleSupercomW1NormalMode() {
		// MY_BIT and MY_VALUE are both ints, so swapping them still compiles, and the superclass
		// would then receive bit 1 and value 7.
		super(MY_BIT,MY_VALUE, MY_MBUS_KEY_NAME, NORMALMODEERROR_STR, NORMALMODE_DESCRIPTION, NORMALMODE_RESOLUTION);
	}
}
