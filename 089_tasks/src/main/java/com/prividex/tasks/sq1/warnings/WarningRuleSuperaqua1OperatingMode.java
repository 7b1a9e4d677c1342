/*
 * Defines the SQ1 operating mode warning, which covers the same devices and tasks as the leakage
 * and pipe break rules. Unlike those rules, it reads the Status field rather than ErrorFlags. It
 * passes bit 7 and expected value 1 to WarningRuleOneBitComparison, together with its translation
 * keys, and adds no logic of its own.
 */
package com.prividex.tasks.sq1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@TaskAlert.SvgImage(svgPath = "m 2.1160157,29.888943 h 5.031129 V 16.446714 H 24.852877 v 13.442229 h 5.03113 V 11.300315 L 16.000011,2.5000002 2.1160157,11.300315 Z M 1e-5,32.000003 V 9.8818237 L 16.000011,0 32.000013,9.8818237 V 32.000003 H 22.736871 V 18.557774 H 9.2631507 v 13.442229 z m 11.622137,0 v -2.563476 h 2.56948 v 2.563476 z m 3.093145,-5.040836 v -2.563475 h 2.569439 v 2.563475 z m 3.093103,5.040836 v -2.563476 h 2.569481 v 2.563476 z M 7.1471447,16.446714 H 24.852877 Z")
@Applies(devices = { SQ1.class, SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class }, tasks = { ReadSq1Task.class, WMBusDeviceTask.class })
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSuperaqua1OperatingMode extends WarningRuleOneBitComparison {
	// Bit index 7 within the Status-0-0-0-0 value; the number is taken on its own key, so it does
	// not collide with bits 8 and 9 of ErrorFlags.
	public static final int MY_BIT = 7;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	
	public static final String DEFAULT_STR = "Operating mode";
	// The annotated constant is the translation key for the title, and DEFAULT_STR holds the same
	// English text as its fallback.
	@TranslationKey("Operating mode")
	public static final String OPERATINGMODE_WARNING_STR = "operatingmode";
	
	public static final String DEFAULT_DESCRIPTION = "Meter is not in normal operating mode.";
	@TranslationKey("Meter is not in normal operating mode.")
	public static final String OPERATINGMODE_DESCRIPTION = "operatingmodedescription";
	
	public static final String DEFAULT_RESOLUTION = "Put the meter in normal operating mode.";
	@TranslationKey("Put the meter in normal operating mode.")
	public static final String OPERATINGMODE_RESOLUTION = "operatingmoderesolution";

	// Keys are passed as title, description, resolution, in the order the superclass constructor
	// takes them.
	public WarningRuleSuperaqua1OperatingMode() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, OPERATINGMODE_WARNING_STR, OPERATINGMODE_DESCRIPTION, OPERATINGMODE_RESOLUTION);
	}
}
