/*
 * Two pulse-factor unit types, each with a translation key for its display label.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.i18n.annotations.TranslationKey;

public enum Supercal7x9PulseFactorUnitType {
	@TranslationKey("unit/pulse")
	SC7X9_PF_TYPE_UNIT_PER_PULSE,
	@TranslationKey("m3/pulse")
	SC7X9_PF_TYPE_M3_PER_PULSE;
}
