/*
 * Lists the device's hardware slots, each with an optional parent slot; only MB_RADIO has one,
 * SLC_MAIN.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.i18n.annotations.TranslationKey;

public enum SlcSlot {
	@TranslationKey("Superlink-C")
	SLC_MAIN, @TranslationKey("Radio")
	MB_RADIO(SLC_MAIN), @TranslationKey("WAN module")
	WAN_MODULE, @TranslationKey("Power supply")
	PWR_SUPPLY;

	private SlcSlot myParent;

	SlcSlot() {
		this(null);
	}

	SlcSlot(SlcSlot parent) {
		this.myParent = parent;
	}

	public SlcSlot getParent() {
		return myParent;
	}

	/**
	 * True for slots without a parent, which is every slot except MB_RADIO.
	 */
	boolean isMainSlot() {
		return myParent == null;
	}
}
