/*
 * Holds per-thread state that decoding steps share: manufacturer, device type, version, radio
 * address, pending compact profiles and a flag that forces CodecC. get() creates one context per
 * thread on first use. That context lives until remove() is called, so values set during one
 * decode are still visible to the next decode on the same thread.
 */
package com.prividex.mbuscodec.decoding;

import com.prividex.mbuscodec.decoding.body.data.compactprofile.CompactProfileWithRegisters;
import com.prividex.mbuscodec.encoding.metadata.Medium;

import java.util.ArrayList;
import java.util.List;

public class DecodingContext {
	private String manufacturerId = null;
	private Medium deviceType = null;
	private Integer version = null;
	private String radioaddress = null;
	/**
	 * getPendingProfiles returns this list itself, so any change made through it stays in the
	 * context.
	 */
	private List<CompactProfileWithRegisters> pendingProfiles = new ArrayList<CompactProfileWithRegisters>();

	private boolean compactProfileForceCodecC = false;

	/**
	 * initialValue gives each thread a fresh context with null fields, an empty list and the flag
	 * off.
	 */
	private static final ThreadLocal<DecodingContext> context = new ThreadLocal<DecodingContext>() {
		@Override
		protected DecodingContext initialValue() {
			return new DecodingContext();
		}
	};

	public static DecodingContext get() {
		return context.get();
	}

	public String getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(String manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public Medium getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Medium deviceType) {
		this.deviceType = deviceType;
	}

	public String getRadioaddress() {
		return radioaddress;
	}

	public void setRadioaddress(String radioaddress) {
		this.radioaddress = radioaddress;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public boolean isCompactProfileForceCodecC() {
		return compactProfileForceCodecC;
	}

	public void setCompactProfileForceCodecC(boolean compactProfileForceCodecC) {
		this.compactProfileForceCodecC = compactProfileForceCodecC;
	}

	public List<CompactProfileWithRegisters> getPendingProfiles() {
		return pendingProfiles;
	}

	public static void remove() {
		// Drops this thread's context; the next get() starts from a fresh one.
		context.remove();
	}
}
