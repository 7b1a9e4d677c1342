/*
 * Raises a key-too-long-closed warning for Prividex 566 devices under a WMBusDeviceTask. It gives
 * the one-bit comparison base class bit 5, expected value 1 and the ErrorFlags-0-0-0-0 record key,
 * along with translation keys for the title, description and resolution.
 */
package com.prividex.tasks.hca.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = KnownPrividexDevice.PRIVIDEX_566.class, tasks = WMBusDeviceTask.class)
public final class WarningRuleHCAKeyTooLongClosed extends WarningRuleOneBitComparison {
	/**
	 * Bit 5 is also used by the measure-error rule, which reads Status-0-0-0-0 instead, so the
	 * record key tells the two apart.
	 */
	public static final int MY_BIT = 5;
	public static final int MY_VALUE = 0x1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
	public static final String DEFAULT_STR = "Key too long closed";
	@TranslationKey(value = "Key too long closed")
	public static final String STR = "keytoolongclosed";

	public static final String DEFAULT_DESCRIPTION = "Key too long closed.";
	@TranslationKey(value = "Key too long closed.")
	public static final String DESCRIPTION = "keytoolongcloseddescription";

	public static final String DEFAULT_RESOLUTION = "Contact your manufacturer for more information.";
	@TranslationKey(value = "Contact your manufacturer for more information.")
	public static final String RESOLUTION = "keytoolongclosedresolution";

	public WarningRuleHCAKeyTooLongClosed() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, STR, DESCRIPTION, RESOLUTION);
	}
}
