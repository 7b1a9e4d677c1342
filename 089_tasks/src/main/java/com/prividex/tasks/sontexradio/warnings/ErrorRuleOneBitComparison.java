/*
 * Base for error rules that fire when one chosen bit of a single M-Bus record equals an expected
 * value. Subclasses fix the bit, value, record key name and UI key through the constructor.
 * evaluate does the match, getRuleMbusKeys names the one record the rule reads, and getResult
 * turns a match into a GenericTaskError built from the name, description and resolution keys.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordErrorRule;
import com.prividex.tasks.impl.GenericTaskError;

import java.util.Map;

public abstract class ErrorRuleOneBitComparison extends MbusRecordErrorRule {

    private final int RULE_BIT;
    private final long RULE_VALUE;
    private final MbusKey RULE_MBUS_KEY;
    private final String RULE_KEY_STR;
    private String RULE_DESCRIPTION_KEY_STR;
    private String RULE_RESOLUTION_KEY_STR;

	/**
	 * Leaves the description and resolution keys null, so getDescription and getResolution return
	 * null unless overridden.
	 */
	public ErrorRuleOneBitComparison(final int bit, final long value, final String mbusKeyName, final String uiKeyStr) {
		this(bit, value, mbusKeyName, uiKeyStr, null, null);
	}

	public ErrorRuleOneBitComparison(final int bit, final long value, final String mbusKeyName,
                                     final String uiKeyStr, final String descKey, final String resKey) {
		RULE_BIT = bit;
		RULE_VALUE = value;
		RULE_MBUS_KEY = new MbusKey(mbusKeyName);
		RULE_KEY_STR = uiKeyStr;
        RULE_DESCRIPTION_KEY_STR = descKey;
        RULE_RESOLUTION_KEY_STR = resKey;
	}

    @Override
    public final boolean evaluate(IMbusRecord recordToCheck, Map<String, DeviceOption<?>> options) {
        // The key must match before the bit is tested. Example: value 0x40000 with bit 18 gives
        // (0x40000 >> 18) & 1 = 1, so RULE_VALUE 1 matches and 0 does not; any RULE_VALUE other
        // than 0 or 1 never matches. Java uses only the low six bits of a long shift count, so bit
        // 64 acts as bit 0.
        return recordToCheck.getKey().equals(RULE_MBUS_KEY) &&
                ((recordToCheck.getValueAsLong() >> RULE_BIT) & 1) == RULE_VALUE;
    }

	public IMbusKey[] getRuleMbusKeys(){
		// A fresh one-element array on each call, holding the same key object that evaluate
		// compares against.
		return new MbusKey[]{RULE_MBUS_KEY};
	}

	public final String getName() {
		return RULE_KEY_STR;
	}

    protected String getDescription() {
        return RULE_DESCRIPTION_KEY_STR;
    }

    protected String getResolution() {
        return RULE_RESOLUTION_KEY_STR;
    }

    @Override
    public final TaskError getResult(IMbusRecord element) {
        // The error carries the rule's class and the rule itself, with null as its first argument.
        return new GenericTaskError(null, getName(), getDescription(), getResolution(),
                this.getClass(), this);
    }

}
