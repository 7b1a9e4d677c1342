/*
 * Applies edits from a generic configuration view to the current configurator of a Datalog set
 * through setDatlog. The edits are a record count and a bitmask of selected values that is changed
 * one flag at a time. showData and onActiveChanged do nothing. The Datalog must be set before any
 * edit arrives.
 */
package com.prividex.fuji.osgi.datalog.useCases;

import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.fuji.osgi.datalog.entities.GenericConfigurator;
import com.prividex.tasks.api.BitMaskEnum;

public class GenericCfgViewInteractors implements GenericCfgViewUseCase {

	Datalog datalog;

	public GenericCfgViewInteractors() {
	}

	public void setDatlog(Datalog datalog) {
		this.datalog = datalog;
	}

	@Override
	public void showData() {
	}

	@Override
	public void onActiveChanged(Boolean checked) {

	}

	@Override
	public void onNumberOfRecordsChanged(Integer newValue) {
		((GenericConfigurator) datalog.getCurrentConfigurator()).setStorageCount(newValue.longValue());
	}

	@Override
	public void onCheckboxRecordChecked(BitMaskEnum value) {
		// The flag is applied to the Datalog's own selected values, and the resulting mask
		// replaces the one on the configurator.
		Long currentSelectedValues = value.set(datalog.getSelectedValues()).longValue();
		((GenericConfigurator) datalog.getCurrentConfigurator()).setSelectedValues(currentSelectedValues);
	}

	@Override
	public void onCheckboxRecordUnchecked(BitMaskEnum value) {
		Long currentSelectedValues = value.clear(datalog.getSelectedValues()).longValue();
		((GenericConfigurator) datalog.getCurrentConfigurator()).setSelectedValues(currentSelectedValues);
	}

}
