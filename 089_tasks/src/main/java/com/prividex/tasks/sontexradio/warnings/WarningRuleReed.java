/*
 * Flags a record whose ErrorFlags-0-0-0-0 value has bit 9 set, using the one-bit comparison base
 * with a fixed bit, expected value and M-Bus key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read580Task;
import com.prividex.tasks.sontexradio.Read581Task;
import com.prividex.tasks.sontexradio.Read582Task;
import com.prividex.tasks.sontexradio.Read583Task;

@Applies(devices = { KnownPrividexDevice.SUPERCOM_281.class, KnownPrividexDevice.SUPERCOM_580.class,
		KnownPrividexDevice.SUPERCOM_581.class, KnownPrividexDevice.SUPERCOM_582.class,
		KnownPrividexDevice.SUPERCOM_583.class }, tasks = { Read580Task.class, Read581Task.class, Read582Task.class,
				Read583Task.class })

public final class WarningRuleReed extends WarningRuleOneBitComparison {
	// evaluate tests ((value >> 9) & 1) == 1: a value of 0x200 (512) or 0x3FF matches, while 0x1FF
	// (511) does not.
	public final static int MY_BIT = 9;
	public final static int MY_VALUE = 1;
	public final static String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

	public final static String DEFAULT_STR = "Reed enabled at readout.";
	@TranslationKey(DEFAULT_STR)
	public final static String WARNING_STR_KEY = "reed";

	public final static String DEFAULT_DESCRIPTION = "Reed enabled at readout";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public final static String REED_DESCRIPTION = "reeddescription";

	public final static String DEFAULT_RESOLUTION = "Try again later.";
	@TranslationKey(DEFAULT_RESOLUTION)
	public final static String REED_RESOLUTION = "reedresolution";

	// The rule name and disable option both come from WARNING_STR_KEY; the last two arguments
	// become the description and resolution returned by the base getters.
	public WarningRuleReed() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY, DEFAULT_DESCRIPTION, DEFAULT_RESOLUTION);
	}
}
