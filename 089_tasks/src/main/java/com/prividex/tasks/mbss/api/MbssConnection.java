/*
 * Declares a device connection that exchanges MBSS codec frames. send performs a request/response
 * exchange with a timeout, and listeners receive frames that arrive outside an exchange.
 * Capability, clock-adjust and protocol-version queries let callers adapt to the implementation.
 */
package com.prividex.tasks.mbss.api;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.tasks.api.DeviceConnection;

public interface MbssConnection extends DeviceConnection {

	enum MbssCapability {
		OMS, RADIAN, MBUS, PARALLEL_OMS_RADIAN
	}

	MbssCodecFrame send(MbssCodecFrame cmd, int timeout) throws InterruptedException, InvalidProtocolBufferException;

	void setReceiver(MbssListener listener);

	void unsetReceiver(MbssListener listener);

	boolean hasCapability(MbssCapability capability);

	/**
	 * Enables or disables automatic clock adjustment.
	 */
	void setAutoAdjustClock(boolean adjust);

	boolean isAutoAdjustClock();

	int getVersion();

	interface MbssListener {
		void receive(MbssCodecFrame mbssFrame);
	}

}
