package com.prividex.tasks.mbus;

import java.util.List;
import java.util.Map;

public interface RawFrameProvider {
	
	/**
	 * All frames not belonging to an application reset will be stored under this key.
	 */
	int UNKNOWN_APPLICATION_RESET = 0x100;

	/**
	 * Returns a mapping from MBus application reset code to the raw frames
	 * that have been exchanged with the meter following the appropriate
	 * application reset call.
	 * 
	 * An implementation may store ALL frames communication (raw frame) under <code>UNKNOWN_APPLICATION_RESET</code> 
	 * that have no application reset associated to them.
	 * 
	 * @return The map containing the raw frames for each supported application reset.
	 */
	Map<Integer, List<byte[]>> getRawFrameData();
}
