/*
 * Base for MbssMbusSndUdReq requests of one device type. It adds a typed retry profile on top of
 * the inherited int retryProfileVal. Each of the three constructors passes the address and frame
 * data unchanged to the parent.
 */
package com.prividex.mbsscodec.devices;

import com.google.protobuf.ByteString;
import com.prividex.mbsscodec.commands.RetryProfile;
import com.prividex.mbsscodec.commands.req.MbssMbusSndUdReq;

import java.util.List;

/**
 * @param <T>
 */
public abstract class DeviceSpecificSndUdRequest<T extends RetryProfile> extends MbssMbusSndUdReq  {

	/** (non-Javadoc)
	* 
	 * @return
	 */
	protected abstract T getDefaultRetryProfile();

	/**
	 * 
	 * @param address
	 * @param byteArray
	 */
	public DeviceSpecificSndUdRequest(int address, byte[] byteArray) {
		
		super(address, byteArray);
	}

	/**
	 * 
	 * @param address
	 * @param byteArray
	 */
	public DeviceSpecificSndUdRequest(int address, byte[]... byteArray) {
		
		super(address, byteArray);
	}

	/**
	 * 
	 * @param address
	 * @param mbusFrameDataList
	 */
	public DeviceSpecificSndUdRequest(int address, List<ByteString> mbusFrameDataList) {
		
		super(address, mbusFrameDataList);
	}

	/** (non-Javadoc)
	* 
	 * @return
	 */
	public abstract T getRetryProfile();

	/** (non-Javadoc)
	* 
	 * @param retryProfile
	 */
	public void setRetryProfile(T retryProfile) {
		// Only the profile's int value reaches retryProfileVal; the profile object itself is not
		// kept. A null argument throws NullPointerException.
		this.retryProfileVal = retryProfile.get();
	}

}
