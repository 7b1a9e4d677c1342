/*
 * Names the one readout mode, all values, with its app-reset number 0 and a count of 4 frames. It
 * exposes that mode to the Mbus encoder through getId and getValue, and to lookups through a
 * static id map.
 */
package com.prividex.devices.supercomp.osgi.enums;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SupercomPReadOutType implements IntegerValueEnum, MbusEnum, ITranslateableEnum{

	@TranslationKey("All values")
	ALL_VALUES(0, 4);

	private int appReset;
	private int numberOfFrames;

	SupercomPReadOutType(int app, int frames) {
		this.appReset = app;
		this.numberOfFrames = frames;
	}

	@Override
	public Integer getIntegerValue() {
		return appReset;
	}
	
	private static Map<Integer, SupercomPReadOutType> id2type = new HashMap<>();

	static {
		for (SupercomPReadOutType model : SupercomPReadOutType.values()) {
			id2type.put(model.getIntegerValue(), model);
		}		
	}
	
	public static SupercomPReadOutType fromIntegerValue(Integer i) {
		return id2type.get(i);
	}


	@Override
	public String getId() {
		// The id is the constant's name, ALL_VALUES.
		return name();
	}

	@Override
	public long getValue() {
		// Widens the integer app-reset value to long, here 0.
		return getIntegerValue();
	}

	public int getNumberOfFrames() {
		return numberOfFrames;
	}

}
