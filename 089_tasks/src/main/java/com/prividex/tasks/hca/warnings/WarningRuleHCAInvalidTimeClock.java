/*
 * Raises an invalid-time-clock warning for Prividex 566 devices under a WMBusDeviceTask. The
 * one-bit comparison base class gets bit 7, expected value 1 and the Status-0-0-0-0 record key,
 * plus the translation keys for the title, description and resolution.
 */
package com.prividex.tasks.hca.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = KnownPrividexDevice.PRIVIDEX_566.class, tasks = WMBusDeviceTask.class)
public final class WarningRuleHCAInvalidTimeClock extends WarningRuleOneBitComparison {
	/**
	 * Sits next to the handling-error bit 6 and the measure-error bit 5, which read the same
	 * Status key, so each of these rules tests a different bit.
	 */
	public static final int MY_BIT = 7;
	public static final int MY_VALUE = 0x1;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	public static final String DEFAULT_STR = "Invalid time clock";
	@TranslationKey(value = "Invalid time clock")
	public static final String INVALIDTIMECLOCK_STR = "invalidtimeclock";

	public static final String DEFAULT_DESCRIPTION = "Invalid time clock.";
	@TranslationKey(value = "Invalid time clock.")
	public static final String INVALIDTIMECLOCK_DESCRIPTION = "invalidtimeclockdescription";

	public static final String DEFAULT_RESOLUTION = "Contact your manufacturer for more information.";
	@TranslationKey(value = "Contact your manufacturer for more information.")
	public static final String INVALIDTIMECLOCK_RESOLUTION = "invalidtimeclockresolution";

	public WarningRuleHCAInvalidTimeClock() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, INVALIDTIMECLOCK_STR, INVALIDTIMECLOCK_DESCRIPTION,
				INVALIDTIMECLOCK_RESOLUTION);
	}
}
