/*
 * A single-constant type tag that marks model identifications as M-Bus and reports the
 * MODEL_TYPE_ID string.
 */
package com.prividex.device.identification.mbus.api;

import com.prividex.device.identification.api.IModelIdentificationType;

public enum MbusModelIdentificationType implements IModelIdentificationType {

	MBUS;
	
	public static final String MODEL_TYPE_ID = "MBUS";

	@Override
	public String getTypeIdString() {
		return MODEL_TYPE_ID;
	}
	
}
