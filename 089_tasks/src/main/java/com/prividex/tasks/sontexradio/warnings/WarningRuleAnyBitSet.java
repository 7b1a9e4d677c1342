/*
 * Warning rule that checks one M-Bus record against a fixed bit mask; subclasses supply only the
 * mask, the record key name and the UI, description and resolution keys. evaluate first returns
 * false when the device option named after the rule is disabled, then requires an exact key match
 * before it tests any bits.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;

import java.util.Map;

/**
 * Fires when at least one bit of the mask is set in the value of one M-Bus record.
 */
public abstract class WarningRuleAnyBitSet extends MbusRecordWarningRule {

	private final long RULE_MASK;
	private final MbusKey RULE_MBUS_KEY;

	protected WarningRuleAnyBitSet(final long mask, final String mbusKeyName, final String uiKeyStr) {
		// Description and resolution keys are left null for rules that give only a UI key.
		this(mask, mbusKeyName, uiKeyStr, null, null);
	}

	protected WarningRuleAnyBitSet(final long mask, final String mbusKeyName, final String uiKeyStr,
			final String descKeyStr, final String resKeyStr) {
		super(uiKeyStr, descKeyStr, resKeyStr, mbusKeyName);
		RULE_MASK = mask;
		RULE_MBUS_KEY = new MbusKey(mbusKeyName);
	}

	@Override
	public final boolean evaluate(final IMbusRecord m, final Map<String, DeviceOption<?>> options) {
		if (isOptionDisabled(options, getName())) {
			return false;
		}
		// Example: mask 0x0C and value 0x04 give 0x04, so the rule fires; value 0x03 gives 0 and
		// it does not. A record with any other key never fires, whatever its value.
		return m.getKey().equals(RULE_MBUS_KEY) && (m.getValueAsLong() & RULE_MASK) != 0;
	}
}
