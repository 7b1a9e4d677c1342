/*
 * Lists the communication module options with codes 0 to 2 and converts a code back to its
 * constant through a static map filled from values() at class load.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum CommunicationModule implements MbusEnum {
	NONE("none", 0), 
	MFD("mfd", 1), 
	WMBUS ("wmbus", 2); 
	
	private String id;
	private long value;	
	private static Map<Long, CommunicationModule> mapValues = new HashMap<Long, CommunicationModule>();
	
	static {
		// Codes must stay unique, because a repeated code would overwrite the earlier entry here.
		for(CommunicationModule mode : CommunicationModule.values())
			mapValues.put(mode.value, mode);
	}
	
	private CommunicationModule(final String strId, final long value) {
		this.id = strId;
		this.value = value;
	}
	
	public static CommunicationModule fromValue(final long value) {
		return mapValues.get(value);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getValue() {
		return value;
	}
}
