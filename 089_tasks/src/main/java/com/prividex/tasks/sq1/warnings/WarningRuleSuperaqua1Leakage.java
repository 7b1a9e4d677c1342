/*
 * Defines a warning rule for SQ1 water meters and their WEHRLE_EWZ2 and SENSUS_SQS variants,
 * applied when they are read by ReadSq1Task or WMBusDeviceTask. It hands a bit index, an expected
 * value and an M-Bus key name to WarningRuleOneBitComparison, along with translation keys for the
 * title, description and resolution. The class has no state or logic of its own, and its
 * annotations supply only the icon and the device and task scope.
 */
package com.prividex.tasks.sq1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * The icon is two SVG paths stacked inside a 32 by 32 coordinate range, matching the PNG size
 * declared below.
 */
@TaskAlert.SvgStackImage(svgPaths = {
		@TaskAlert.SvgImage(svgPath = "M 4.0352965,32.000003 V 14.407125 H 0 L 16.000002,0 32.000004,14.407125 H 27.964707 V 32.000003 Z M 6.3479447,29.500002 H 25.652059 V 11.79002 L 16.000002,3.1268036 6.3479447,11.795174 Z"),
		@TaskAlert.SvgImage(svgPath = "m 16.003637,22.006031 c 0.833759,0 1.541106,-0.291311 2.122041,-0.873933 0.580904,-0.582653 0.871356,-1.290353 0.871356,-2.123099 0,-0.69773 -0.160266,-1.360853 -0.480799,-1.989371 -0.320563,-0.628517 -1.159308,-1.923303 -2.516233,-3.884356 -1.380548,1.996457 -2.225198,3.297148 -2.533951,3.902074 -0.308721,0.604895 -0.463081,1.262112 -0.463081,1.971653 0,0.832746 0.291679,1.540446 0.875037,2.123099 0.583358,0.582622 1.291902,0.873933 2.12563,0.873933 z") })
@Applies(devices = { SQ1.class, SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class }, tasks = { ReadSq1Task.class, WMBusDeviceTask.class })
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSuperaqua1Leakage extends WarningRuleOneBitComparison {
	// Bit index 9 of the ErrorFlags value; the pipe break rule reads bit 8 of the same key, so
	// this index alone separates the two warnings.
	public static final int MY_BIT = 9;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	
	public static final String DEFAULT_STR = "Pipe break detected";
	public static final String LEAKAGE_ERROR_STR = "leakagewarning";
	
	public static final String DEFAULT_DESCRIPTION = "Water meter has flow that exceeds leakage threshold settings.";
	// The annotation text equals DEFAULT_DESCRIPTION, so the English fallback and the translation
	// source stay in step.
	@TranslationKey("Water meter has flow that exceeds leakage threshold settings.")
	public static final String LEAKAGE_DESCRIPTION = "leakagedescription";
	
	public static final String DEFAULT_RESOLUTION = "Check the water pipe for possible leakage.";
	@TranslationKey("Check the water pipe for possible leakage.")
	public static final String LEAKAGE_RESOLUTION = "leakageresolution";

	// Arguments follow the superclass order of bit, value, key, title key, description key and
	// resolution key; swapping two arguments of the same type would still compile but would check
	// or show the wrong thing.
	public WarningRuleSuperaqua1Leakage() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, LEAKAGE_ERROR_STR, LEAKAGE_DESCRIPTION, LEAKAGE_RESOLUTION);
	}
}
