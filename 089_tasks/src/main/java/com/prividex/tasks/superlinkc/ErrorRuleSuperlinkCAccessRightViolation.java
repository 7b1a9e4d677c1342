/*
 * Defines an error rule for an access right violation. It hands bit 3, expected value 1 and the
 * record key ErrorFlags-0-0-0-0 to the inherited one-bit comparison rule, together with the
 * translation keys for its title, description and resolution.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;
import com.prividex.tasks.supercomw1.SupercomW1;

/**
 * The annotation ties this rule to SupercomW1 devices and to the SuperlinkCWriteRecords task.
 */
@Applies(devices = SupercomW1.class, tasks = SuperlinkCWriteRecords.class)
public final class ErrorRuleSuperlinkCAccessRightViolation extends ErrorRuleOneBitComparison {

	public static final int MY_BIT = 3;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	public static final String DEFAULT_STR = "Access right violation";
	/**
	 * Each TranslationKey pairs the lookup key below it with the English default text defined just
	 * above.
	 */
	@TranslationKey(DEFAULT_STR)
	public static final String ACCESSRIGHTVIOLATION_STR = "alert_accessrightviolation";
	public static final String DEFAULT_DESCRIPTION = "The current access level does not allow change of the values";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String ACCESSRIGHTVIOLATION_DESCRIPTION = "alert_accessviolation_description";
	public static final String DEFAULT_RESOLUTION = "Check the configured installer password";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String ACCESSRIGHTVIOLATION_RESOLUTION = "alert_accessviolation_resolution";

	public ErrorRuleSuperlinkCAccessRightViolation() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ACCESSRIGHTVIOLATION_STR, ACCESSRIGHTVIOLATION_DESCRIPTION,
				ACCESSRIGHTVIOLATION_RESOLUTION);
	}

}
