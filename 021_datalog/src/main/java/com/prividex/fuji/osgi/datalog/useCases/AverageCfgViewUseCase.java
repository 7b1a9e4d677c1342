/*
 * Callback through which a view reports a changed averaging storage period, as both text and enum.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.tasks.supercal5.Supercal5DataLogStoragePeriod;

public interface AverageCfgViewUseCase {

	void onFrequencyChanged(String stringValue, Supercal5DataLogStoragePeriod fromString);


}
