/*
 * Callbacks a generic configuration view raises for display, activation, record count, and each
 * checkbox turned on or off as a bitmask flag.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.tasks.api.BitMaskEnum;

public interface GenericCfgViewUseCase {

	void showData();

	void onActiveChanged(Boolean checked);

	void onNumberOfRecordsChanged(Integer newValue);

	void onCheckboxRecordChecked(BitMaskEnum value);

	void onCheckboxRecordUnchecked(BitMaskEnum value);

}
