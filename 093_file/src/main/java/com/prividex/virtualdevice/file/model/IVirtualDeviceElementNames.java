/*
 * Holds the XML element names under which the factories register their child element handlers.
 */
package com.prividex.virtualdevice.file.model;

public interface IVirtualDeviceElementNames {
	
	public static final String VIRTUAL_DEVICE = "VirtualDevice";
	
	public static final String SAVED_BY = "SavedBy";

	public static final String SAVE_DATE = "SaveDate";
	
	public static final String FRAME_SET = "FrameSet";

	public static final String PDU = "Pdu";
}
