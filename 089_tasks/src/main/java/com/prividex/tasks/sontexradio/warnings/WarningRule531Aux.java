/*
 * Multi-bit warning for SUPERCAL_531 devices read by Read531Task. It hands the bit range 11 to 12,
 * the value 0, the text "is greater than", the ErrorFlags record name and the UI key "auxerror" to
 * WarningRuleMultiBitComparison.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read531Task;

@Applies(devices = KnownPrividexDevice.SUPERCAL_531.class, tasks = Read531Task.class)
public final class WarningRule531Aux extends WarningRuleMultiBitComparison {
	/**
	 * Lowest and highest bit of a two-bit field, so the field holds 0 to 3.
	 */
	public final static int MY_LSBIT = 11;
	public final static int MY_MSBIT = 12;
	public final static int MY_VALUE = 0;
	public final static String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	public final static String MY_COMPARE_TEXT = "is greater than";

	public static final String DEFAULT_STR = "Aux Error";
	@TranslationKey("Aux Error")
	public static final String WARNING_STR_KEY = "auxerror";

	public WarningRule531Aux() {
		super(MY_LSBIT, MY_MSBIT, MY_VALUE, MY_COMPARE_TEXT, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
	}
}
