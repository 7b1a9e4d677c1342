/*
 * Defines a radio-error warning rule: bit 15 of the ErrorFlags-0-0-0-0 reading is compared against
 * 1 by WarningRuleOneBitComparison. The translation keys below supply the title, description and
 * resolution. By overriding getRuleSeverity, it reports at DEVICE_ERROR severity. Unlike the
 * Status-based rules in this package, it carries no @Applies annotation, only the image
 * annotations.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

@TaskAlert.SvgImage(svgPath = "m 16,32 q -1.4,0 -2.366666,-1.364707 -0.966667,-1.364705 -0.966667,-3.341176 0,-1.97647 0.966667,-3.341176 Q 14.6,22.588235 16,22.588235 q 1.4,0 2.366667,1.364706 0.966667,1.364706 0.966667,3.341176 0,1.976471 -0.966667,3.341176 Q 17.4,32 16,32 Z M 8.4666668,21.364705 5.6666667,17.317647 q 1.9666667,-2.776471 4.6166663,-4.4 2.65,-1.62353 5.716667,-1.62353 3.066667,0 5.716668,1.647059 2.649999,1.647059 4.616665,4.470588 l -2.8,3.952941 q -1.466666,-2.070588 -3.4,-3.247058 Q 18.2,16.941176 16,16.941176 q -2.2,0 -4.133333,1.176471 -1.9333334,1.17647 -3.4000002,3.247058 z M 2.8,13.364705 0,9.411764 Q 3.0666667,4.9882352 7.1666668,2.4941176 11.266667,0 16,0 20.733334,0 24.833333,2.4941176 28.933333,4.9882352 32,9.411764 l -2.799999,3.952941 Q 26.633333,9.741176 23.250001,7.694118 19.866667,5.6470588 16,5.6470588 q -3.866667,0 -7.2499999,2.0470592 Q 5.3666668,9.741176 2.8,13.364705 Z")
@TaskAlert.PngImage(path="",width=32,height=32)
public final class WarningRuleSupercomW1Radio extends WarningRuleOneBitComparison {
	/**
	 * Bit 15 is the top bit of a 16-bit word. If bits are counted from zero at the least
	 * significant end, a flags value of 0x8000 (32768) has it set.
	 */
	public static final int MY_BIT = 15;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	public static final String DEFAULT_STR = "Radio error";
	@TranslationKey(DEFAULT_STR)
	public static final String RADIOERROR_STR = "w1_radioerror";
	public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 has detected radio error.";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String RADIOERROR_DESCRIPTION = "w1_radioerrordescription";
	public static final String DEFAULT_RESOLUTION = "Replace the device";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String RADIOERROR_RESOLUTION = "w1_radioerrorresolution";
	
	public WarningRuleSupercomW1Radio() {
		super(MY_BIT,MY_VALUE, MY_MBUS_KEY_NAME, RADIOERROR_STR, RADIOERROR_DESCRIPTION, RADIOERROR_RESOLUTION);
	}

	/**
	 * Replaces the superclass's severity with DEVICE_ERROR. Removing this override falls back to
	 * whatever the superclass returns.
	 */
	@Override
	protected TaskWarning.Severity getRuleSeverity() {
		return TaskWarning.Severity.DEVICE_ERROR;
	}
}
