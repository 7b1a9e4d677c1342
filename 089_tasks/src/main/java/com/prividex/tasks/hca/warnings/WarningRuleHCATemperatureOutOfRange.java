/*
 * Raises a temperature-out-of-range warning for Prividex 566 devices under a WMBusDeviceTask. The
 * one-bit comparison base class gets bit 6, expected value 1 and the ErrorFlags-0-0-0-0 record
 * key, with translation keys for the title, description and resolution.
 */
package com.prividex.tasks.hca.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = KnownPrividexDevice.PRIVIDEX_566.class, tasks = WMBusDeviceTask.class)
public final class WarningRuleHCATemperatureOutOfRange extends WarningRuleOneBitComparison {
	/**
	 * Bit 6 of ErrorFlags sits beside bit 5, which the key-too-long-closed rule reads from the
	 * same key; the handling-error rule's bit 6 is on Status instead.
	 */
	public static final int MY_BIT = 6;
	public static final int MY_VALUE = 0x1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	public static final String DEFAULT_STR = "Temperature out of range";
	@TranslationKey(value = "Temperature out of range")
	public static final String STR = "temperatureoutofrange";

	public static final String DEFAULT_DESCRIPTION = "Temperature out of range.";
	@TranslationKey(value = "Temperature out of range.")
	public static final String DESCRIPTION = "temperatureoutofrangedescription";

	public static final String DEFAULT_RESOLUTION = "Contact your manufacturer for more information.";
	@TranslationKey(value = "Contact your manufacturer for more information.")
	public static final String RESOLUTION = "temperatureoutofrangeresolution";

	public WarningRuleHCATemperatureOutOfRange() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, STR, DESCRIPTION, RESOLUTION);
	}
}
