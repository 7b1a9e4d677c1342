/*
 * Warning rule that compares the header device type record with the device types the task's known
 * device accepts. evaluate returns false until every precondition holds: the option is enabled, a
 * task is attached, the record is the header device type and the known device is a real one. Only
 * then does a mismatch fire. getRuleMbusKeys names the single record the rule needs, and the
 * translation keys serve as name, description and resolution.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.AbstractMBusTaskWarningRule;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Map;

/**
 * Fires when the device type in the header is not one of the device types of the task's known
 * device. Tasks without a known device (or with the unknown one) give no warning.
 */
public final class WarningRuleDeviceType extends AbstractMBusTaskWarningRule {

	@TranslationKey("Wrong device type")
	public static final String DEVICETYPE_STR_KEY = "devicetypewarning";
	@TranslationKey("The device type sent by the device does not match the device.")
	public static final String DEVICETYPE_DESCRIPTION = "devicetypedescription";
	@TranslationKey("Check that the right device was read.")
	public static final String DEVICETYPE_RESOLUTION = "devicetyperesolution";

	@Override
	public boolean evaluate(final IMbusRecord m, final Map<String, DeviceOption<?>> options) {
		// The option is looked up by DEVICETYPE_STR_KEY, the same value getName returns. The
		// record-key check comes last, so records of any other kind are rejected before the task
		// is queried.
		if (isOptionDisabled(options, DEVICETYPE_STR_KEY) || getTask() == null
				|| !MetadataRecord.HEADER_DEVICE_TYPE.getKey().equals(m.getKey())) {
			return false;
		}
		KnownDevice known = getTask().getKnownDevice();
		// Both a missing known device and the UNKNOWN marker give no warning.
		if (known == null || known instanceof KnownDevice.UNKNOWN) {
			return false;
		}
		// The value is cast to byte, so only its low 8 bits are checked; a value of 0x107 is
		// checked as 0x07.
		return !known.isValidDeviceType((byte) m.getValueAsLong());
	}

	@Override
	public String getName() {
		return DEVICETYPE_STR_KEY;
	}

	@Override
	public IMbusKey[] getRuleMbusKeys() {
		// A new array is built on each call, so callers cannot change the rule's key list.
		return new IMbusKey[] { MetadataRecord.HEADER_DEVICE_TYPE.getKey() };
	}

	@Override
	protected String getDescription() {
		return DEVICETYPE_DESCRIPTION;
	}

	@Override
	protected String getResolution() {
		return DEVICETYPE_RESOLUTION;
	}
}
