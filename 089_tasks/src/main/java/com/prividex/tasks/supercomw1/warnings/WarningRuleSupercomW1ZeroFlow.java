/*
 * Defines a zero-flow warning rule that checks bit 12 of the ErrorFlags-0-0-0-0 reading against 1
 * via WarningRuleOneBitComparison. It supplies translation keys for the title, description and
 * resolution. The constructor forwards only static constants, so the rule has no per-instance
 * state. Severity is raised to DEVICE_ERROR by overriding getRuleSeverity. It shares its reading
 * key with the radio-error rule, and like that rule it has no @Applies annotation.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

@TaskAlert.SvgImage(svgPath = "m 15.989258,0.5 c -2.086885,0 -4.05064,0.38696006 -5.890265,1.1621568 C 8.805077,2.2073996 7.6282522,2.9067841 6.5562405,3.7395374 L 8.2338729,5.4229993 C 9.1025757,4.7794257 10.044348,4.2367692 11.073544,3.8159695 12.632626,3.1785282 14.271188,2.859591 15.989258,2.859591 c 2.506054,0 4.868518,0.7585116 7.089412,2.2772787 2.220896,1.5187676 3.881187,3.3704743 4.980166,5.5540503 h -4.546598 v 2.359593 h 8.487763 V 4.5332534 H 29.650536 V 8.9251489 C 28.396325,6.4861893 26.50603,4.4716964 23.980959,2.8831083 21.455887,1.2945202 18.792045,0.5 15.989258,0.5 Z M 3.978273,2.5715008 2.5642967,3.9903911 28.019775,29.534331 29.433752,28.11544 Z M 3.7439123,6.5929956 C 3.0347274,7.5293754 2.4154124,8.5439854 1.9080867,9.6581112 1.0691021,11.500615 0.61904232,13.498651 0.55660668,15.651156 H 2.9080256 C 2.9615556,13.814847 3.3490257,12.117244 4.0739704,10.557657 4.4552037,9.7374741 4.9056054,8.9771076 5.4156851,8.2705779 Z M 29.070492,16.348846 c -0.05353,1.800494 -0.436804,3.480996 -1.148368,5.040585 -0.391842,0.858865 -0.862969,1.650071 -1.398351,2.387028 l 1.687397,1.693261 c 0.735383,-0.961756 1.375379,-2.004944 1.894415,-3.155267 0.832561,-1.84518 1.271704,-3.834607 1.316326,-5.965607 z M 0,18.92597 v 8.51922 h 2.3514191 v -4.315463 c 1.2655044,2.357828 3.1279064,4.342594 5.5875495,5.95385 C 10.398613,30.694832 13.082383,31.5 15.989258,31.5 c 2.091967,0 4.065232,-0.390329 5.919561,-1.169995 1.27066,-0.534249 2.424093,-1.213775 3.476352,-2.020548 l -1.685444,-1.691299 c -0.839906,0.61712 -1.748464,1.141425 -2.740068,1.552156 -1.560566,0.646401 -3.216658,0.970096 -4.970401,0.970096 -2.557797,0 -4.943268,-0.762051 -7.1558122,-2.287077 C 6.6208766,25.328306 4.989607,23.472118 3.9411658,21.285561 H 8.4877636 V 18.92597 Z")
@TaskAlert.PngImage(path="",width=32,height=32)
public final class WarningRuleSupercomW1ZeroFlow extends WarningRuleOneBitComparison {
	// Bit index in the error flags. If bits are counted from zero at the least significant end,
	// 0x1000 (4096) has it set, and 0x9000 sets both it and bit 15, which the radio-error rule
	// checks.
	public static final int MY_BIT = 12;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	public static final String DEFAULT_STR = "Zero flow";
	@TranslationKey(DEFAULT_STR)
	public static final String ZEROFLOWERROR_STR = "w1_zeroflowerror";
	// The default description speaks of a period since the start of the previous month, but no
	// timing is computed in this class; only the flag bit is read.
	public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 has not detected flow at least since beginning of previous month.";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String ZEROFLOW_DESCRIPTION = "w1_zeroflowdescription";
	public static final String DEFAULT_RESOLUTION = "Check the water meter and installation for reasons and remove them";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String ZEROFLOW_RESOLUTION = "w1_zeroflowresolution";
	
	public WarningRuleSupercomW1ZeroFlow() {
		// Argument order is bit, expected value, reading key, then title, description and
		// resolution keys.
		super(MY_BIT,MY_VALUE, MY_MBUS_KEY_NAME, ZEROFLOWERROR_STR, ZEROFLOW_DESCRIPTION, ZEROFLOW_RESOLUTION);
	}

	// Overrides the superclass's severity.
	@Override
	protected TaskWarning.Severity getRuleSeverity() {
		return TaskWarning.Severity.DEVICE_ERROR;
	}
}
