/*
 * Maps each device-entry class to the factory that builds entries of that type. Only
 * SlcDeviceEntry is registered, once, when the class loads.
 */
package com.prividex.mbsscodec.devices;

import com.prividex.mbsscodec.commands.IDeviceEntry;
import com.prividex.mbsscodec.commands.IDeviceEntryFactory;
import com.prividex.mbsscodec.devices.slc.SlcDeviceEntry;
import com.prividex.mbsscodec.devices.slc.SlcDeviceEntryFactory;

import java.util.HashMap;
import java.util.Map;

public class DeviceEntryFactory {

	static Map<Class<?>, IDeviceEntryFactory> entryFactoryMap = 
			new HashMap<Class<?>, IDeviceEntryFactory>();

	static {
		entryFactoryMap.put(SlcDeviceEntry.class, new SlcDeviceEntryFactory());
	}
	
	/**
	 * @param d
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IDeviceEntry> IDeviceEntryFactory<T> forType(Class<T> d) {
		// Returns null for a class that is not registered. The unchecked cast relies on each
		// factory producing the type of its key.
		return entryFactoryMap.get(d);
	}
}
