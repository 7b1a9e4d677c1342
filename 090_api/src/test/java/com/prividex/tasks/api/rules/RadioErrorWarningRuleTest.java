/*
 * Checks that RadioErrorWarningRule.getResult builds a TaskWarning from the subclass's overrides.
 * The message, description and resolution keys, the severity and the resource class each have to
 * come from the subclass. NoReplyRule gives each of these its own distinct value, so a value taken
 * from anywhere else would fail its assertion.
 */
package com.prividex.tasks.api.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.DeviceOption;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RadioErrorWarningRuleTest {

	/** A radio error rule with its own texts and severity, as a device's rule gives them. */
	static class NoReplyRule extends RadioErrorWarningRule {
		@Override
		public boolean evaluate(String element, Map<String, DeviceOption<?>> options) {
			return element.contains("no reply");
		}

		@Override
		public String getName() {
			return "radio.noreply";
		}

		@Override
		protected String getDescription() {
			return "radio.noreply.description";
		}

		@Override
		protected String getResolution() {
			return "radio.noreply.resolution";
		}

		@Override
		protected TaskWarning.Severity getRuleSeverity() {
			return TaskWarning.Severity.ERROR;
		}
	}

	@Test
	void warningCarriesTheRulesDescriptionResolutionSeverityAndSource() {
		// The element text contains "no reply", so it is one this rule matches.
		TaskWarning warning = new NoReplyRule().getResult("module 2: no reply");
		assertEquals("radio.noreply", warning.getMessageKey());
		assertEquals("radio.noreply.description", warning.getDescriptionKey());
		assertEquals("radio.noreply.resolution", warning.getResolutionKey());
		assertEquals(TaskWarning.Severity.ERROR, warning.getSeverity());
		// assertSame, because the resource class must be the concrete NoReplyRule class and not
		// the base class RadioErrorWarningRule.
		assertSame(NoReplyRule.class, warning.getResourceClass());
	}
}
