/*
 * Contract for creating configurators of one or more module types, with an optional validity check
 * for a module in a slot.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.supercal5.Supercal5Slot;

/**
 * Creates slot configurators for the module types identified by getModuleId(); registered as a
 * service and collected by Sc5SlotConfiguratorFactory.
 */
public interface Sc5ModuleConfiguratorFactory {

	Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule work);

	/**
	 * Several ids let one factory serve several module types.
	 */
	int[] getModuleId();

	/**
	 * Judges the module in the given slot from the slot's own type and error records.
	 *
	 * @return a message when the combination is not allowed, null when it is valid
	 */
	default String getValidationMessage(Supercal5Slot slot, IMbusRecord otherKeyRec, IMbusRecord otherErrRec) {
		// Unless overridden, every module is accepted and the arguments are ignored.
		return null;
	}
}
