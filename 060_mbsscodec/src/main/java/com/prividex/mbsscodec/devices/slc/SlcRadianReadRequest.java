/*
 * Radian read request for SLC devices. Every constructor leads to the byte-array one, which parses
 * the 20-byte entry layout into a new SlcDeviceEntry. The read options default to a new
 * SlcReadOptions.
 */
package com.prividex.mbsscodec.devices.slc;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbsscodec.devices.DeviceSpecificRadianReadRequest;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;

/**
 * Provide convenience helper methods.
 */
public class SlcRadianReadRequest extends DeviceSpecificRadianReadRequest<SlcReadOptions, SlcDeviceEntry> {
	/** (non-Javadoc)
	* 
	 * @return SlcReadOptions
	 */
	@Override
	protected SlcReadOptions getDefaultReadOptions() {
		return new SlcReadOptions();
	}

	/**
	 * @param devEntry
	 */
	public SlcRadianReadRequest(SlcDeviceEntry devEntry) {
		// Serialises the entry and parses it back, so the request holds its own copy and later
		// edits to devEntry do not reach it. radioAddressDec is not part of the bytes, so it is
		// not carried over.
		this(devEntry.getDeviceEntry());
	}

	/**
	 * @param command
	 */
	public SlcRadianReadRequest(MbssProtos.MbssFrame.Command command) {
		// Only the device-entry bytes of the command are used.
		this(command.getCommandParam().getDeviceEntry().toByteArray());
	}

	/**
	 * @param command
	 */
	public SlcRadianReadRequest(MbssProtosV2.MbssFrame.Command command) {
		
		// As with V1, only the device-entry bytes are read.
		this(command.getCommandParam().getDeviceEntry().toByteArray());
	}

	/**
	 * @param byteArray
	 */
	public SlcRadianReadRequest(byte[] byteArray) {
		super(new SlcDeviceEntry(byteArray));
	}

	/* (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.IMbssCommand#accept(com.prividex.mbsscodec.commands.IMbssCommand.CreateVisitor)
	 */
	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> visitor) {
		// Overload resolution picks the visitor's create method for SlcRadianReadRequest.
		return visitor.create(this);
	}
}
