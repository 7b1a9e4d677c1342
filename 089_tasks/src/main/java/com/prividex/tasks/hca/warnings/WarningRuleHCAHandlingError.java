/*
 * Raises a handling-error warning for Prividex 566 devices under a WMBusDeviceTask by passing the
 * one-bit comparison base class bit 6, expected value 1 and the Status-0-0-0-0 record key. The
 * base class receives the translation keys, not the DEFAULT_ English texts, which sit beside them
 * as plain constants.
 */
package com.prividex.tasks.hca.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = KnownPrividexDevice.PRIVIDEX_566.class, tasks = WMBusDeviceTask.class)
public final class WarningRuleHCAHandlingError extends WarningRuleOneBitComparison {

	/**
	 * Shares bit 6 with the temperature rule, but that rule reads ErrorFlags-0-0-0-0, not Status.
	 */
	public static final int MY_BIT = 6;

	public static final int MY_VALUE = 0x1;

	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

	public static final String DEFAULT_STR = "Handling error";

	@TranslationKey("Handling error")
	public static final String HANDLINGERROR_STR = "handlingerror";

	public static final String DEFAULT_DESCRIPTION = "Handling error";

	@TranslationKey("Handling error")
	public static final String HANDLINGERROR_DESCRIPTION = "handlingerrordescription";

	public static final String DEFAULT_RESOLUTION = "Contact your manufacturer for more information.";

	@TranslationKey("Contact your manufacturer for more information.")
	public static final String HANDLINGERROR_RESOLUTION = "handlingerrorresolution";

	public WarningRuleHCAHandlingError() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, HANDLINGERROR_STR, HANDLINGERROR_DESCRIPTION,
				HANDLINGERROR_RESOLUTION);
	}
}
