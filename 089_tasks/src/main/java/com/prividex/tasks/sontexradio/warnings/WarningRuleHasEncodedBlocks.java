/*
 * Raises a warning when a record still holds encoded blocks that are not empty, meaning some
 * payload bytes were left undecoded. The rule framework passes evaluate the blocks keyed by
 * Integer, along with the device options. evaluate first honours a per-rule switch-off option and
 * then scans the block values. getName supplies the warning key, and getDescription and
 * getResolution return translation keys whose English fallbacks are the DEFAULT_ constants.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.EncodedBlockWarningRule;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

import java.util.Map;

/**
 * Lists the device classes and reading tasks this rule is registered for, including
 * KnownDevice.UNKNOWN.
 */
@Applies(devices = { KnownPrividexDevice.SUPERCOM_323.class, KnownPrividexWMBusDevice.SUPERCOM_327.class,
		KnownPrividexDevice.PRIVIDEX_566.class, KnownPrividexDevice.SUPERCAL_7x9.class,
		KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.SUPERCOM_582.class,
		KnownPrividexWMBusDevice.SUPERCOM_587.class, KnownPrividexDevice.EI_6500_OMS.class, KnownDevice.UNKNOWN.class,
		SQ1.class, SupercomW1.class, SupercomW2.class }, tasks = { WMBusDeviceTask.class, ReadSq1Task.class,
				ReadW1RTask.class, ReadW2RTask.class })
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@TaskAlert.SvgImage(svgPath = "M 32.041016 0 L 0.041015625 0.08203125 L 32.041016 0 z M 16 4.4003906 L 0 32 L 32 32 L 16 4.4003906 z M 16 9.2421875 L 27.806641 29.578125 L 4.1933594 29.578125 L 16 9.2421875 z M 14.884766 15.730469 L 14.884766 23.574219 L 17.308594 23.574219 L 17.308594 15.730469 L 14.884766 15.730469 z M 16.091797 25.292969 C 15.747142 25.292969 15.460748 25.409746 15.230469 25.642578 C 15.000166 25.875411 14.884766 26.163636 14.884766 26.507812 C 14.884766 26.851989 15.001236 27.139141 15.234375 27.369141 C 15.46749 27.599141 15.756908 27.714844 16.101562 27.714844 C 16.446193 27.714844 16.732588 27.598067 16.962891 27.365234 C 17.193194 27.132402 17.308594 26.844177 17.308594 26.5 C 17.308594 26.155823 17.192124 25.868672 16.958984 25.638672 C 16.725845 25.408672 16.436427 25.292969 16.091797 25.292969 z ")
public final class WarningRuleHasEncodedBlocks extends EncodedBlockWarningRule {

	public static final String DEFAULT_STR = "Could not decode all the data";
	// Each @TranslationKey pairs a lookup key with the English text used as its default; this key
	// also names the option that can switch the rule off.
	@TranslationKey(DEFAULT_STR)
	public static final String KEY_TASKISENCODED = "encodedblockswarning";

	public static final String DEFAULT_DESCRIPTION = "Device has data that could not be decoded.";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String TASKISENCODED_DESCRIPTION = "encodedblocksdescription";

	public static final String DEFAULT_RESOLUTION = "Check if the device type is supported by the software.";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String TASKISENCODED_RESOLUTION = "encodedblocksresolution";

	/**
	 * Rule evaluator
	 *
	 * @param m
	 *            encoded blocks of the record
	 *
	 * @return <code>true</code> if at least one non-empty block is present, <code>false</code>
	 *         otherwise
	 */
	@Override
	public boolean evaluate(final Map<Integer, byte[]> m, final Map<String, DeviceOption<?>> options) {
		// A disabled rule never reports, whatever the blocks contain.
		if (isOptionDisabled(options, KEY_TASKISENCODED)) {
			return false;
		}
		// check if the parsing failed at some point, alert with
		// encoded blocks warning

		for (Map.Entry<Integer, byte[]> e : m.entrySet()) {
			// Only the values count and the Integer keys are ignored; null and zero-length arrays
			// are skipped, so {1: [], 2: null, 3: [0x01]} returns true at entry 3 while {1: []}
			// returns false.
			if (e.getValue() != null && !(e.getValue().length <= 0)) {
				return true;
			}
		}

		// Reached for an empty map or one whose blocks are all null or empty.
		return false;

	}

	// Returns the same key that evaluate uses for the disable option, so the warning and its
	// switch share one identifier.
	public String getName() {
		return KEY_TASKISENCODED;
	}

	protected String getResolution() {
		return TASKISENCODED_RESOLUTION;
	}

	protected String getDescription() {
		return TASKISENCODED_DESCRIPTION;
	}
}
