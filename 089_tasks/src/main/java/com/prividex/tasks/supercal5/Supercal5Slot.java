/*
 * Names the device slots: a slot with no parent is a main slot, and the radio slot sits under the
 * native M-Bus slot.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

public enum Supercal5Slot implements ITranslateableEnum {
	@TranslationKey("Native MBus")NATIVE_MBUS(null), 
	/**
	 * NATIVE_MBUS must stay declared above this constant, since an enum constant cannot refer to a
	 * later one.
	 */
	@TranslationKey("Radio")MET_RADIO(NATIVE_MBUS), 
	@TranslationKey("Slot 1")SLOT1(null), 
	@TranslationKey("Slot 2")SLOT2(null), 
	@TranslationKey("Power supply")PWR_SUPPLY(null);
	private Supercal5Slot myParent;
	
	Supercal5Slot(Supercal5Slot parent) {
		this.myParent=parent;
	}

	public Supercal5Slot getParent() {
		return this.myParent;
	}
	
	boolean isMainSlot(){
		return this.myParent==null;
	}
}
