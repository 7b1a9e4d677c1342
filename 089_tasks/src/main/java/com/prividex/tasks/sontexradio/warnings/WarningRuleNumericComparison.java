package com.prividex.tasks.sontexradio.warnings;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;

import java.util.HashMap;
import java.util.Map;

/**
 * Compares a whole record value as a signed long against a constant. Unlike the bit-field variant,
 * the key and strings are stored by the superclass.
 */
public abstract class WarningRuleNumericComparison extends MbusRecordWarningRule {

	/**
	 * These must match the keys in function2string exactly. An unknown phrase leaves
	 * RULE_COMPARISON null.
	 */
	protected static final String EQUALS = "is equal to";
	protected static final String GREATER = "is greater than";
	protected static final String GREATER_EQUAL = "is greater or equal to";
	protected static final String LESS = "is less than";
	protected static final String LESS_EQUAL = "is less or equal to";

	private interface CompareFunction {
		boolean compare(long v1, long v2);
	}

	static final WarningRuleNumericComparison.CompareFunction EQUALS_FUNCTION = new WarningRuleNumericComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 == v2;
		}
	};
	static final WarningRuleNumericComparison.CompareFunction GREATER_FUNCTION = new WarningRuleNumericComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 > v2;
		}
	};
	static final WarningRuleNumericComparison.CompareFunction GREATER_EQUAL_FUNCTION = new WarningRuleNumericComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 >= v2;
		}
	};
	static final WarningRuleNumericComparison.CompareFunction LESS_FUNCTION = new WarningRuleNumericComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 < v2;
		}
	};
	static final WarningRuleNumericComparison.CompareFunction LESS_EQUAL_FUNCTION = new WarningRuleNumericComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 <= v2;
		}
	};

	static final Map<String, WarningRuleNumericComparison.CompareFunction> function2string = new HashMap<String, WarningRuleNumericComparison.CompareFunction>();
	static {
		function2string.put(EQUALS, EQUALS_FUNCTION);
		function2string.put(GREATER, GREATER_FUNCTION);
		function2string.put(GREATER_EQUAL, GREATER_EQUAL_FUNCTION);
		function2string.put(LESS, LESS_FUNCTION);
		function2string.put(LESS_EQUAL, LESS_EQUAL_FUNCTION);
	}

	private final long RULE_VALUE;
	private final WarningRuleNumericComparison.CompareFunction RULE_COMPARISON;

	/**
	 * Constructs a new rule
	 * 
	 * @param value
	 *            the value to compare with
	 * @param compare
	 *            comparison operation
	 * @param mbusKeyName
	 *            the MBUS key name
	 * @param uiKeyStr
	 *            the warning key
	 */
	protected WarningRuleNumericComparison(final long value, final String compare, final String mbusKeyName,
			final String uiKeyStr) {
		this(value, compare, mbusKeyName, uiKeyStr, null, null);
	}

	/**
	 * Constructs a new rule
	 * 
	 * @param value
	 *            the value to compare with
	 * @param compare
	 *            comparison operation
	 * @param mbusKeyName
	 *            the MBUS key name
	 * @param uiKeyStr
	 *            the warning key
	 * @param descKeyStr
	 *            the description key
	 * @param resKeyStr
	 *            the resolution key
	 */
	protected WarningRuleNumericComparison(final long value, final String compare, final String mbusKeyName,
			final String uiKeyStr, final String descKeyStr, final String resKeyStr) {
		// The superclass owns the name, description, resolution and M-Bus key. evaluate reads them
		// back through getName() and getRuleMbusKeys().
		super(uiKeyStr, descKeyStr, resKeyStr, mbusKeyName);
		RULE_VALUE = value;
		// Resolved once here. A phrase that is not a key leads to a NullPointerException in
		// evaluate, not here.
		RULE_COMPARISON = function2string.get(compare);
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
		if (isOptionDisabled(options, getName())) {
			return false;
		} else {
			// Only the first key from getRuleMbusKeys() is matched.
			if (m.getKey().equals(getRuleMbusKeys()[0])) {

				// The full value is compared with no masking, so negative values compare as
				// negative.
				long value1 = m.getValueAsLong();
				long value2 = RULE_VALUE;

				return RULE_COMPARISON.compare(value1, value2);
			} else
				return false;
		}
	}

}
