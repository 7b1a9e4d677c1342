package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.DeviceOption;

import java.util.Map;

/**
 * <p>
 * Minimal warning rule. Provides default severity and utility methods for
 * option management
 * </p>
 * 
 * @see TaskWarning
 * @see MbusRecordWarningRule
 *
 */
public class BaseWarningRule {

	/**
	 * @return the severity to assign when the rule gets matched
	 */
	protected TaskWarning.Severity getRuleSeverity() {
		// Subclasses override this to raise or lower the severity attached to the warnings they
		// produce.
		return TaskWarning.Severity.WARNING;
	}

	/**
	 * <p>
	 * Checks whether the {@link BooleanOption} named {@code optionName} is
	 * enabled
	 * </p>
	 * 
	 * @param options
	 *            the options map from which to retrieve the named option
	 * @param optionName
	 *            the option to check for its values
	 * @return true if the option exists and its value {@code true}, false
	 *         otherwise
	 */
	protected final boolean isOptionEnabled(Map<String, DeviceOption<?>> options,
			String optionName) {
		// A null map, a missing name or an option that is not a BooleanOption all give false.
		if (options != null) {
			DeviceOption<?> o = options.get(optionName);
			// A BooleanOption whose value was set to null throws a NullPointerException when
			// unboxed here.
			return (o != null)
					? ((o instanceof BooleanOption)
							? ((BooleanOption) o).getValue()
							: false)
					: false;
		}

		return false;
	}

	/**
     * <p>
     * Checks whether the {@link BooleanOption} named {@code optionName} is 
     * disabled
     * </p>
     * 
     * @param options the options map from which to retrieve the named option
     * @param optionName the option to check for its values
     * @return true if the option exists and its value {@code false}, false
     *         otherwise
	 */
	protected final boolean isOptionDisabled(Map<String, DeviceOption<?>> options,
			String optionName) {
		// This is not the negation of isOptionEnabled, because a missing or non-boolean option
		// also gives false here.
		if (options != null) {
			DeviceOption<?> o = options.get(optionName);
			// A null value throws a NullPointerException on unboxing, as it does in
			// isOptionEnabled.
			return (o != null)
					? ((o instanceof BooleanOption)
							? !((BooleanOption) o).getValue()
							: false)
					: false;
		}

		return false;
	}

}
