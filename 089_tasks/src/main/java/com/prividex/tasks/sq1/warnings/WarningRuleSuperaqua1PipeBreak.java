/*
 * Defines the SQ1 pipe break warning for the same devices and tasks as the other SQ1 rules. It
 * passes ErrorFlags bit 8, expected value 1 and three translation keys to
 * WarningRuleOneBitComparison. The leakage rule reads bit 9 of the same ErrorFlags key, so the two
 * rules differ only in their bit index and their texts.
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
 * The icon stacks two SVG paths within a 32 by 32 coordinate range, and the second path draws
 * three repeated shapes.
 */
@TaskAlert.SvgStackImage(svgPaths = {
		@TaskAlert.SvgImage(svgPath = "M 4.0352965,32.000003 V 14.407125 H 0 L 16.000002,0 32.000004,14.407125 H 27.964707 V 32.000003 Z M 6.3479447,29.500002 H 25.652059 V 11.79002 L 16.000002,3.1268036 6.3479447,11.795174 Z"),
		@TaskAlert.SvgImage(svgPath = "m 11.503635,26.435379 c 0.833759,0 1.541106,-0.291311 2.122041,-0.873933 0.580904,-0.582653 0.871356,-1.290353 0.871356,-2.123099 0,-0.69773 -0.160266,-1.360853 -0.480799,-1.989371 C 13.69567,20.82046 12.856925,19.525673 11.5,17.56462 c -1.380548,1.996457 -2.225198,3.297148 -2.533951,3.902075 -0.308721,0.604895 -0.463081,1.262111 -0.463081,1.971653 0,0.832746 0.291679,1.540446 0.875037,2.123099 0.583358,0.582622 1.291902,0.873933 2.12563,0.873932 z m 9,0 c 0.833759,0 1.541106,-0.291311 2.122041,-0.873933 0.580904,-0.582653 0.871356,-1.290353 0.871356,-2.123099 0,-0.69773 -0.160266,-1.360853 -0.480799,-1.989371 C 22.69567,20.82046 21.856925,19.525673 20.5,17.56462 c -1.380548,1.996457 -2.225198,3.297148 -2.533951,3.902074 -0.308721,0.604895 -0.463081,1.262112 -0.463081,1.971653 0,0.832746 0.291679,1.540446 0.875037,2.123099 0.583358,0.582622 1.291902,0.873933 2.12563,0.873933 z m -4.5,-8.1 c 0.833759,0 1.541106,-0.291311 2.122041,-0.873933 0.580904,-0.582653 0.871356,-1.290353 0.871356,-2.123099 0,-0.69773 -0.160266,-1.360853 -0.480799,-1.989371 C 18.19567,12.720459 17.356925,11.425673 16,9.4646207 c -1.380548,1.9964563 -2.225198,3.2971473 -2.533951,3.9020733 -0.308721,0.604895 -0.463081,1.262112 -0.463081,1.971653 0,0.832746 0.291679,1.540446 0.875037,2.123099 0.583358,0.582622 1.291902,0.873933 2.12563,0.873933 z") })
@Applies(devices = { SQ1.class, SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class }, tasks = { ReadSq1Task.class, WMBusDeviceTask.class })
@TaskAlert.PngImage(path = "", width = 32, height = 32)
public final class WarningRuleSuperaqua1PipeBreak extends WarningRuleOneBitComparison {
	// Bit index 8 of ErrorFlags, one position below the leakage rule's bit 9 on the same key.
	public static final int MY_BIT = 8;
	public static final int MY_VALUE = 1;
	// Shared with the leakage rule, so one ErrorFlags reading is checked by both rules.
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	
	public static final String DEFAULT_STR = "Pipe break detected";
	// This title key carries no TranslationKey annotation, unlike the description and resolution
	// keys below.
	public static final String PIPEBREAK_ERROR_STR = "pipebreakwarning";
	
	public static final String DEFAULT_DESCRIPTION = "Water meter has flow that exceeds pipe break threshold settings.";
	// The annotation text equals DEFAULT_DESCRIPTION, so the fallback and the translation source
	// match.
	@TranslationKey("Water meter has flow that exceeds pipe break threshold settings.")
	public static final String PIPEBREAK_DESCRIPTION = "pipebreakdescription";
	
	public static final String DEFAULT_RESOLUTION = "Check the water pipe for possible break.";
	// The annotation text equals DEFAULT_RESOLUTION, keeping the English fallback and the
	// translation source identical.
	@TranslationKey("Check the water pipe for possible break.")
	public static final String PIPEBREAK_RESOLUTION = "pipebreakresolution";

	// The six constants are passed in the superclass order of bit, value, key, title, description
	// and resolution. Reusing MY_MBUS_KEY_NAME instead of a literal keeps this rule on the same
	// key as the leakage rule, as long as both constants hold equal strings.
	public WarningRuleSuperaqua1PipeBreak() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, PIPEBREAK_ERROR_STR, PIPEBREAK_DESCRIPTION, PIPEBREAK_RESOLUTION);
	}
}
