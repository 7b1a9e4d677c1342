package com.prividex.tasks.sontexradio.warnings;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;

import java.util.HashMap;
import java.util.Map;

/**
 * Compares a bit field [lsb..msb] of one M-Bus record value against a constant, using an operator
 * chosen by its English phrase.
 */
public abstract class WarningRuleMultiBitComparison extends MbusRecordWarningRule {

	/**
	 * These phrases are lookup keys into function2string. Subclasses must pass exactly one of
	 * them.
	 */
	protected static final String EQUALS = "is equal to";
	protected static final String GREATER = "is greater than";
	protected static final String GREATER_EQUAL = "is greater or equal to";
	protected static final String LESS = "is less than";
	protected static final String LESS_EQUAL = "is less or equal to";

	private interface CompareFunction {
		boolean compare(long v1, long v2);
	}

	static final WarningRuleMultiBitComparison.CompareFunction EQUALS_FUNCTION = new WarningRuleMultiBitComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 == v2;
		}
	};
	static final WarningRuleMultiBitComparison.CompareFunction GREATER_FUNCTION = new WarningRuleMultiBitComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 > v2;
		}
	};
	static final WarningRuleMultiBitComparison.CompareFunction GREATER_EQUAL_FUNCTION = new WarningRuleMultiBitComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 >= v2;
		}
	};
	static final WarningRuleMultiBitComparison.CompareFunction LESS_FUNCTION = new WarningRuleMultiBitComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 < v2;
		}
	};
	static final WarningRuleMultiBitComparison.CompareFunction LESS_EQUAL_FUNCTION = new WarningRuleMultiBitComparison.CompareFunction() {
		@Override
		public boolean compare(long v1, long v2) {
			return v1 <= v2;
		}
	};

	/**
	 * Maps each operator phrase to its comparison. It is filled once at class load and only read
	 * afterwards.
	 */
	static final Map<String, WarningRuleMultiBitComparison.CompareFunction> function2string = new HashMap<String, WarningRuleMultiBitComparison.CompareFunction>();
	static {
		function2string.put(EQUALS, EQUALS_FUNCTION);
		function2string.put(GREATER, GREATER_FUNCTION);
		function2string.put(GREATER_EQUAL, GREATER_EQUAL_FUNCTION);
		function2string.put(LESS, LESS_FUNCTION);
		function2string.put(LESS_EQUAL, LESS_EQUAL_FUNCTION);
	}

	private final int RULE_LSBIT;
	private final long RULE_VALUE;
	private final MbusKey RULE_MBUS_KEY;
	private final String RULE_KEY_STR;
	private final String RULE_DESCRIPTION_KEY_STR;
	private final String RULE_RESOLUTION_KEY_STR;
	private final WarningRuleMultiBitComparison.CompareFunction RULE_COMPARISON;
	private final long RULE_MASK;

	/**
	 * @param lsb
	 *            least significant bit
	 * @param msb
	 *            most significant bit
	 * @param value
	 *            the value to compare with
	 * @param compare
	 *            comparison operation
	 * @param mbusKeyName
	 *            the MBUS key name
	 * @param uiKeyStr
	 *            the warning key
	 */
	protected WarningRuleMultiBitComparison(final int lsb, final int msb, final long value, final String compare,
			final String mbusKeyName, final String uiKeyStr) {
		this(lsb, msb, value, compare, mbusKeyName, uiKeyStr, null, null);
	}

	/**
	 * @param lsb
	 *            least significant bit
	 * @param msb
	 *            most significant bit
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
	protected WarningRuleMultiBitComparison(final int lsb, final int msb, final long value, final String compare,
			final String mbusKeyName, final String uiKeyStr, final String descKeyStr, final String resKeyStr) {
		RULE_LSBIT = lsb;
		// Builds msb-lsb+1 one-bits. For example, lsb=4 and msb=7 gives (1<<4)-1 = 0xF. The shift
		// is taken mod 64, so a field 64 bits wide yields 0 instead of all ones.
		RULE_MASK = (1L << (msb + 1 - lsb)) - 1;
		RULE_VALUE = value;
		// A phrase not present in the map leaves this null. The failure then appears only at the
		// first compare in evaluate.
		RULE_COMPARISON = function2string.get(compare);
		RULE_MBUS_KEY = new MbusKey(mbusKeyName);
		RULE_KEY_STR = uiKeyStr;
		RULE_DESCRIPTION_KEY_STR = descKeyStr;
		RULE_RESOLUTION_KEY_STR = resKeyStr;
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

	protected WarningRuleMultiBitComparison(final long value, final String compare, final String mbusKeyName,
			final String uiKeyStr, final String descKeyStr, final String resKeyStr) {
		// Defaults to bits 0..31, mask 0xFFFFFFFF, so only the low 32 bits of the value are
		// compared.
		this(0, 31, value, compare, mbusKeyName, uiKeyStr, descKeyStr, resKeyStr);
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
	 */
	protected WarningRuleMultiBitComparison(final long value, final String compare, final String mbusKeyName,
			final String uiKeyStr) {
		this(0, 31, value, compare, mbusKeyName, uiKeyStr, null, null);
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
			// Rules only fire on records with their own key. Records with any other key return
			// false.
			if (m.getKey().equals(RULE_MBUS_KEY)) {

				// Shift binds tighter than &, so the value is shifted right by lsb and then
				// masked. For example, 0xA5 with lsb=4 and msb=7 gives 0xA. The shift is
				// arithmetic, but the mask removes the sign-extended bits.
				long value1 = (m.getValueAsLong() >> RULE_LSBIT & RULE_MASK);
				long value2 = RULE_VALUE;

				return RULE_COMPARISON.compare(value1, value2);
			} else
				return false;
		}
	}

	@Override
	public final String getName() {
		return RULE_KEY_STR;
	}

	@Override
	public IMbusKey[] getRuleMbusKeys() {
		// A fresh array on each call, holding the single key this rule reads.
		return new MbusKey[] { RULE_MBUS_KEY };
	}

	protected String getDescription() {
		return RULE_DESCRIPTION_KEY_STR;
	}

	protected String getResolution() {
		return RULE_RESOLUTION_KEY_STR;
	}
}
