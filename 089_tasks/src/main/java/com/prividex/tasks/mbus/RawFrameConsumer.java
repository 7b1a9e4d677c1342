/*
 * Receives raw M-Bus frame bytes grouped by application reset code, either as a map keyed by code
 * or as a list or single payload for one code.
 */
package com.prividex.tasks.mbus;

import java.util.List;
import java.util.Map;

public interface RawFrameConsumer {
	void setRawFrameData(Map<Integer, List<byte[]>> data);
	
	void addRawFrameData(Map<Integer, List<byte[]>> data);
	
	void addRawFrameData(int appReset, Iterable<byte[]> list);
	
	void addRawFrameData(int appReset, byte[] payload);
}
