package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.options.DeviceOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs each rule in list order and collects the results of the rules that match.
 */
public final class RulesEngine<T, V> {

	private final List<? extends Rule<T, V>> listRules;

	public RulesEngine(List<? extends Rule<T, V>> listRules) {
		this.listRules = listRules;
	}

	/**
	 * <p>Applies all the rules on the {@code element} provided as a parameter</p>
	 * 
	 * @param element the element for the evaluation by all the rules
	 * @param options the options to pass to all the rules
	 * @return a list of (name of rule, result of applying rule) that apply to the element
	 */
	public List<Tuple<String,V>> apply(T element, Map<String, DeviceOption<?>> options) {
		List<Tuple<String,V>> results = new ArrayList<>();

		// The rules are evaluated in list order, and the results keep that order.
		for (Rule<T, V> rule : listRules) {
			if (rule.evaluate(element, options)) {
				// getResult is only called for rules whose evaluate returned true.
				results.add(new Tuple<String, V>(rule.getName(), rule.getResult(element)));
			}
		}

		// This is an empty list, never null, when no rule matches.
		return results;
	}
}
