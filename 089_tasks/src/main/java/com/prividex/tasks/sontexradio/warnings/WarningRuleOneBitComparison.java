package com.prividex.tasks.sontexradio.warnings;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;

import java.util.Map;

/**
 * Tests whether a single bit of one M-Bus record value equals a constant.
 */
public abstract class WarningRuleOneBitComparison extends MbusRecordWarningRule {

	private final int RULE_BIT;
	private final long RULE_VALUE;
	private final MbusKey RULE_MBUS_KEY;
	private final String RULE_KEY_STR;
	private final String RULE_DESCRIPTION_KEY_STR;
	private final String RULE_RESOLUTION_KEY_STR;

	/**
	 * Constructs a new oneBitComparison rule
	 * 
	 * @param bit
	 *            0-indexed bit to inspect
	 * @param value
	 *            value to check against
	 * @param mbusKeyName
	 *            the MBUS key name
	 * @param uiKeyStr
	 *            the warning key
	 */
	
	public WarningRuleOneBitComparison(final int bit, final long value, final String mbusKeyName, final String uiKeyStr) {
		this(bit, value, mbusKeyName, uiKeyStr, null, null);
		
	}
	

	/**
	 * @param bit
	 *            0-indexed bit to inspect
	 * @param value
	 *            value to check against
	 * @param mbusKeyName
	 *            the MBUS key name
	 * @param uiKeyStr
	 *            the warning key
	 * @param descKey
	 *            the description key
	 * @param resKey
	 *            the resolution key
	 */
	
	public WarningRuleOneBitComparison(final int bit, final long value, final String mbusKeyName, final String uiKeyStr, final String descKey, final String resKey) {
		RULE_BIT = bit;
		RULE_VALUE = value;
		// The key is built from its name here, and evaluate compares records by equals against it.
		RULE_MBUS_KEY = new MbusKey(mbusKeyName);
		RULE_KEY_STR = uiKeyStr;
		RULE_DESCRIPTION_KEY_STR = descKey;
		RULE_RESOLUTION_KEY_STR = resKey;
	}

	/**
	 * Get the M-Bus keys that are needed for the rule to work.
	 *
	 * @return an array with all the M-Bus keys needed for this rule to evaluate
	 */
	@Override
	public IMbusKey[] getRuleMbusKeys() {
		return new MbusKey[] { RULE_MBUS_KEY };
	}

	/**
	 * Rule evaluator
	 *
	 * @param m
	 *            M-Bus record
	 *
	 * @return <code>true</code> if rule matches at least 1 time, <code>false</code>
	 *         otherwise
	 */
	@Override
	public final boolean evaluate(final IMbusRecord m, final Map<String, DeviceOption<?>> options) {
		if (isOptionDisabled(options, RULE_KEY_STR)) {
			return false;
		} else {
			// The key check runs first, so the value is never read for other records. The bit is
			// isolated to 0 or 1, so a RULE_VALUE other than 0 or 1 can never match. For example,
			// 0x200 with bit 9 gives 1.
			return m.getKey().equals(RULE_MBUS_KEY)
					&& (((m.getValueAsLong() >> RULE_BIT) & 1) == RULE_VALUE);
		}
	}

	/**
	 * Get the name of this rule
	 *
	 * @return rule name
	 */
	@Override
	public final String getName() {
		return RULE_KEY_STR;
	}
	
	protected String getDescription() {
		return RULE_DESCRIPTION_KEY_STR;
	}
	
	protected String getResolution() {
		return RULE_RESOLUTION_KEY_STR;
	}

}
