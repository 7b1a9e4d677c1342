/*
 * Raises an encryption warning when a record still holds blocks that could not be decrypted, which
 * the description text ties to a wrong or missing key. evaluate receives those blocks keyed by
 * Integer plus the device options. It returns false at once if the rule's option disables it, and
 * otherwise reports true on the first non-empty block. getName, getDescription and getResolution
 * return translation keys, each annotated with the English fallback text defined just above it.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.EncryptedBlockWarningRule;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownDanfossDevice;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.KnownWehrleDevice;
import com.prividex.tasks.sontexradio.KnownZennerDevice;
import com.prividex.tasks.sontexradio.Read323Task;
import com.prividex.tasks.sontexradio.Read566Task;
import com.prividex.tasks.sontexradio.Read580Task;
import com.prividex.tasks.sontexradio.Read581Task;
import com.prividex.tasks.sontexradio.Read582Task;
import com.prividex.tasks.sontexradio.Read583Task;
import com.prividex.tasks.sontexradio.ReadSacTask;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sontexradio.SupercomSacTask;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.supercal5.SUPERCAL_5;
import com.prividex.tasks.supercal7x9.Read7x9Task;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

import java.util.Map;

/**
 * Registers the rule for a wider set than the encoded-block rule, adding more device classes and
 * the per-model read tasks; KnownDevice.UNKNOWN is not listed here.
 */
@Applies(devices = { KnownPrividexDevice.SUPERCOM_323.class, KnownPrividexWMBusDevice.SUPERCOM_327.class,
		KnownPrividexDevice.PRIVIDEX_566.class, KnownPrividexDevice.SUPERCAL_7x9.class,
		KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.SUPERCOM_582.class,
		KnownPrividexWMBusDevice.SUPERCOM_587.class, KnownDanfossDevice.SONOREAD_HCA.class, SUPERCAL_5.class,
		KnownPrividexDevice.EI_6500_OMS.class, SQ1.class, KnownZennerDevice.MINOMESS_MICRO.class,
		KnownWehrleDevice.WEHRLE_EWZ.class, KnownWehrleDevice.WEHRLE_FAM.class, SupercomW1.class,
		SupercomW2.class }, tasks = { WMBusDeviceTask.class, SupercomSacTask.class, ReadSc5Task.class,
				ReadSacTask.class, Read323Task.class, Read566Task.class, Read580Task.class, Read581Task.class,
				Read582Task.class, Read583Task.class, Read7x9Task.class, ReadSq1Task.class, ReadW1RTask.class,
				ReadW2RTask.class })
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@TaskAlert.SvgImage(svgPath = "M 32.041016 0 L 0.041015625 0.08203125 L 32.041016 0 z M 16 4.4003906 L 0 32 L 32 32 L 16 4.4003906 z M 16 9.2421875 L 27.806641 29.578125 L 4.1933594 29.578125 L 16 9.2421875 z M 14.884766 15.730469 L 14.884766 23.574219 L 17.308594 23.574219 L 17.308594 15.730469 L 14.884766 15.730469 z M 16.091797 25.292969 C 15.747142 25.292969 15.460748 25.409746 15.230469 25.642578 C 15.000166 25.875411 14.884766 26.163636 14.884766 26.507812 C 14.884766 26.851989 15.001236 27.139141 15.234375 27.369141 C 15.46749 27.599141 15.756908 27.714844 16.101562 27.714844 C 16.446193 27.714844 16.732588 27.598067 16.962891 27.365234 C 17.193194 27.132402 17.308594 26.844177 17.308594 26.5 C 17.308594 26.155823 17.192124 25.868672 16.958984 25.638672 C 16.725845 25.408672 16.436427 25.292969 16.091797 25.292969 z ")
public final class WarningRuleHasEncryptedBlocks extends EncryptedBlockWarningRule {

	public static final String DEFAULT_STR = "Encryption key mismatch";
	// The option key that disables this rule is the same string as the warning name returned by
	// getName.
	@TranslationKey(DEFAULT_STR)
	public static final String KEY_ENCRYPTIONWARNING = "encryptionwarning";

	public static final String DEFAULT_DESCRIPTION = "Device has data that could not be decrypted,usually this is due to wrong/missing encryption key.";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String ENCRYPTION_DESCRIPTION = "encryptiondescription";

	public static final String DEFAULT_RESOLUTION = "Check and correct the encryption key.";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String ENCRYPTION_RESOLUTION = "encryptionresolution";

	/**
	 * Rule evaluator
	 *
	 * @param m
	 *            encrypted blocks of the record
	 *
	 * @return <code>true</code> if at least one non-empty block is present, <code>false</code>
	 *         otherwise
	 */
	@Override
	public boolean evaluate(final Map<Integer, byte[]> m, final Map<String, DeviceOption<?>> options) {

		// Checked before the blocks, so a disabled rule never scans and never fires, even when a
		// block is non-empty.
		if (isOptionDisabled(options, KEY_ENCRYPTIONWARNING)) {
			return false;
		}
		// check if some block could not be decrypted, alert with
		// encryption warning

		for (Map.Entry<Integer, byte[]> e : m.entrySet()) {
			// Only the array values matter; a null value or a zero-length array does not count, so
			// {4: null, 7: []} gives false and {4: [0x2A]} gives true.
			if (e.getValue() != null && !(e.getValue().length <= 0)) {
				// Stops at the first qualifying block; how many blocks follow does not change the
				// result.
				return true;
			}
		}

		// Also the result for an empty map, so a record with no leftover blocks raises no
		// encryption warning.
		return false;

	}

	public String getName() {
		return KEY_ENCRYPTIONWARNING;
	}

	// Returns the translation key, not the English text; the @TranslationKey annotation supplies
	// DEFAULT_RESOLUTION as its fallback.
	protected String getResolution() {
		return ENCRYPTION_RESOLUTION;
	}

	protected String getDescription() {
		return ENCRYPTION_DESCRIPTION;
	}
}
