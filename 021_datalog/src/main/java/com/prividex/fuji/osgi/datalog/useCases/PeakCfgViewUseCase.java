/*
 * Callbacks a peak configuration view raises when its storage period or its maximum value setting
 * changes.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

public interface PeakCfgViewUseCase {

	void onFrequencyChanged(String stringValue, Supercal5DataLogStoragePeriod fromString);

	void onMaximumValueChanged();

}
