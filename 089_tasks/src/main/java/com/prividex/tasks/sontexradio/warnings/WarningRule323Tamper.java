/*
 * Single-bit warning for SUPERCOM_323 and SUPERCOM_327 devices read by WMBusDeviceTask or
 * Read323Task. It hands bit 21, expected value 0, the manufacturer error flag record name and the
 * UI key "tamperFlag" to WarningRuleOneBitComparison, and reports its result at DEVICE_ERROR
 * severity.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.Read323Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = {KnownPrividexDevice.SUPERCOM_323.class, KnownPrividexWMBusDevice.SUPERCOM_327.class},
		tasks = {WMBusDeviceTask.class, Read323Task.class})
public final class WarningRule323Tamper extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 21;
    public static final int MY_VALUE = 0;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";

    public static final String DEFAULT_STR = "Tamper";
	// The TranslationKey annotation gives "Tamper" as the default text for this key.
	@TranslationKey("Tamper")
	public static final String KEY_INFRAUD_STR = "tamperFlag";

	public WarningRule323Tamper() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_INFRAUD_STR);
	}

	protected TaskWarning.Severity getRuleSeverity() {
		return TaskWarning.Severity.DEVICE_ERROR;
	}
	
}
