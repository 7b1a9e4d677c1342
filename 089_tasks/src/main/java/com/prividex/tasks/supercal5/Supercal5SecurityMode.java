/*
 * Maps a stored configuration number to a security mode choice, and each choice to its wireless
 * M-Bus security mode, with a static lookup table for turning the number back into a constant.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.wMBus.api.WMbusSecurityMode;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5SecurityMode implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("None")NONE(0, WMbusSecurityMode.MODE_0),
	@TranslationKey("Mode 5")MODE_5(1, WMbusSecurityMode.MODE_5),
	@TranslationKey("Mode 7")MODE_7(2, WMbusSecurityMode.MODE_7);
	
	private int cfgValue;
	private WMbusSecurityMode securityMode;
	
	Supercal5SecurityMode(int val, WMbusSecurityMode mode){
		this.cfgValue=val;
		this.securityMode=mode;
	}

	@Override
	public Integer getIntegerValue() {
		return cfgValue;
	}

	public WMbusSecurityMode getSecurityMode(){
		return securityMode;
	}
	
	/**
	 * Filled once, in declaration order; fromIntegerValue returns null for a number with no
	 * constant, such as 3.
	 */
	private static Map<Integer, Supercal5SecurityMode>id2model=new HashMap<Integer, Supercal5SecurityMode>();
	static {
		for (Supercal5SecurityMode model : values())
			id2model.put(model.getIntegerValue(), model);
	}
	public static Supercal5SecurityMode fromIntegerValue(Integer i) {
		return id2model.get(i);
	}
}
