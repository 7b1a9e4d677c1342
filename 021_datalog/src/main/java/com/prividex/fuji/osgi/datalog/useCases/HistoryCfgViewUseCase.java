/*
 * Callbacks a history configuration view raises when its storage period, day of month or month
 * changes, plus a way to preset the period.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

public interface HistoryCfgViewUseCase {

	void onFrequencyChanged(String stringValue, Supercal5DataLogStoragePeriod fromString);

	void onDayOfMonthChanged(int newValue);

	void monthChanged(int newValue);

	void setStoragePeriod(Supercal5DataLogStoragePeriod sixmonths);


}
