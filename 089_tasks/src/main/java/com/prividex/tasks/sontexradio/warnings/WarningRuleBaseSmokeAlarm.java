/*
 * Holds the single record key name that every smoke-alarm bit rule reads; the private constructor
 * blocks instances.
 */
package com.prividex.tasks.sontexradio.warnings;

/**
 * The error flags record of the smoke alarms, and the bit of each condition their shared warning
 * rules read.
 */
final class WarningRuleBaseSmokeAlarm {

	static final String ERROR_FLAGS_KEY_NAME = "ErrorFlags-0-0-0-0";

	private WarningRuleBaseSmokeAlarm() {
	}
}
