/*
 * Raises a measure-error warning for Prividex 566 devices under a WMBusDeviceTask. It passes the
 * one-bit comparison base class bit 5, expected value 1 and the Status-0-0-0-0 record key,
 * together with the translation keys the warning is shown with.
 */
package com.prividex.tasks.hca.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = KnownPrividexDevice.PRIVIDEX_566.class, tasks = WMBusDeviceTask.class)
public final class WarningRuleHCAMeasureError extends WarningRuleOneBitComparison {
	public static final int MY_BIT = 5;
	public static final int MY_VALUE = 0x1;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	public static final String DEFAULT_STR = "Measure error";
	@TranslationKey(value = "Measure error")
	public static final String MEASURE_ERROR_STR = "measureerror";

	public static final String DEFAULT_DESCRIPTION = "Measue error.";
	@TranslationKey(value = "Measue error.")
	public static final String MEASURE_DESCRIPTION = "measureerrordescription";

	public static final String DEFAULT_RESOLUTION = "Contact your manufacturer for more information.";
	@TranslationKey(value = "Contact your manufacturer for more information.")
	public static final String MEASUREERROR_RESOLUTION = "measureerrorresolution";

	public WarningRuleHCAMeasureError() {
		// The DEFAULT_ strings are not passed here; only the translation-key constants are.
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, MEASURE_ERROR_STR, MEASURE_DESCRIPTION, MEASUREERROR_RESOLUTION);
	}
}
