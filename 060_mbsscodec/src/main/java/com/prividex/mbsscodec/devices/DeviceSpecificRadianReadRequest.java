/*
 * Base for Radian read requests tied to one device type. It keeps a typed read-options object and
 * a typed device entry, and routes the inherited int and byte-array accessors through them.
 * Subclasses supply the defaults through getDefaultReadOptions. The constructor calls that method
 * before any subclass field initialisers run, so it must not depend on them.
 */
package com.prividex.mbsscodec.devices;

import com.prividex.mbsscodec.commands.IDeviceEntry;
import com.prividex.mbsscodec.commands.ReadOptions;
import com.prividex.mbsscodec.commands.req.MbssRadianReadReq;

/**
 * 
 * @param <T>
 * @param <V>
 */
public abstract class DeviceSpecificRadianReadRequest<T extends ReadOptions, V extends IDeviceEntry> extends MbssRadianReadReq {
	/**
	 * @return the read options used when none are set
	 */
	protected abstract T getDefaultReadOptions();
	
	private T readOptions;
	private V deviceEntry;
	
	public DeviceSpecificRadianReadRequest(V devEntry) {
		super(devEntry);
		// The options are set only after super returns, so they are not yet present while the
		// MbssRadianReadReq constructor runs.
		readOptions = getDefaultReadOptions();
		deviceEntry = devEntry;
	}

	/** (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.req.MbssRadianReadReq#getReadOptionsValue()
	 */
	@Override
	public int getReadOptionsValue() {
		// setReadOptions can set the options to null, so the default is rebuilt here and in the
		// setter, which keeps the int view from failing on null.
		if (readOptions == null) {
			readOptions = getDefaultReadOptions();
		}
		return readOptions.get();
	}
	
	/** (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.req.MbssRadianReadReq#setReadOptionsValue(int)
	 */
	@Override
	public void setReadOptionsValue(int options) {
		if (readOptions == null) {
			readOptions = getDefaultReadOptions();
		}
		readOptions.accept(options);
	}

	/** (non-Javadoc)
	 * @return
	 */
	public V getDeviceEntry() {
		return deviceEntry;
	}

	/** (non-Javadoc)
	 * @param devEntry
	 */
	public void setDeviceEntry(V devEntry) {
		deviceEntry = devEntry;
	}

	/** (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.req.MbssRadianReadReq#getDeviceEntryValue()
	 */
	@Override
	public byte[] getDeviceEntryValue() {
		// Without a device entry, the raw value is null.
		if (deviceEntry != null) {
			return deviceEntry.getDeviceEntryValue();
		}
		return null;
	}


	/** (non-Javadoc)
	* 
	 * @see com.prividex.mbsscodec.commands.req.MbssRadianReadReq#setDeviceEntryValue(byte[])
	 */
	@Override
	public void setDeviceEntryValue(byte[] options) {
		// Without a device entry, the write is dropped.
		if (deviceEntry != null) {
			deviceEntry.setDeviceEntryValue(options);
		}
	}

	/** (non-Javadoc)
	 * @return
	 */
	public T getReadOptions() {
		return readOptions;
	}

	/** (non-Javadoc)
	 * @param options
	 */
	public void setReadOptions(T options) {
		this.readOptions = options;
	}
}
