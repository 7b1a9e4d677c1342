/*
 * Declares what a datalog configurator offers: setting next storage time, storage counters, period
 * and selected values, and reacting to memory changes and UI restriction.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.mbusutils.MbusDateTime;

public interface GenericConfigurator {

	public void setNextStorage(MbusDateTime nextStorage);
	public void setStorageCount(Long storageCount);
	public void setStorageNumber(Long storageNumber);
	public void setStoragePeriodValue(Long storagePeriodValue);
	public void setStoragePeriodUnit(Long storagePeriodUnit);
	public void setSelectedValues(Long selectedValues);
	public void onMemoryChanged(long freeMemory);
	public void restrictUiControlls(boolean restrict);
	
}
