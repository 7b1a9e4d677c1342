/*
 * Builds a request to read one device entry, taking the entry bytes from a device entry object, a
 * raw array, or one of three protobuf command formats. The entry-object and two older protobuf
 * paths end in the byte-array constructor, which sets the entry and a fixed pair of flags. The v2a
 * path checks the command case and then decodes the flags, read options and entry itself. equals
 * compares the entry by content and the flags by their integer form, and toString prints the entry
 * in hex.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.IDeviceEntry;
import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;
import com.prividex.mbusutils.ByteUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class MbssRadianReadReq.
 */
public class MbssRadianReadReq extends MbssRequest {

	/**
	 * These are the read command ids of both older formats; the v2a format is checked by command
	 * case instead.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
		add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_REQ);
		add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_REQ);
	}};


	private byte[] deviceEntry;
	
	private int readOptionsValue = 0;

	
	/**
	 * Instantiates a new MbssRadianReadReq.
	 *
	 * @param devEntry the device entry
	 */
	public MbssRadianReadReq(final IDeviceEntry devEntry) {
		// Delegates to the byte-array constructor, so the request flags end up as the two set
		// there.
		this(devEntry.getDeviceEntryValue());
	}

	/**
	 * Instantiates a new MbssRadianReadReq.
	 *
	 * @param command the command
	 */
	public MbssRadianReadReq(final MbssProtos.MbssFrame.Command command) {
		this(command.getCommandParam().getDeviceEntry().toByteArray());
	}
	
	/**
	 * Instantiates a new MbssRadianReadReq.
	 *
	 * @param command the command
	 */
	public MbssRadianReadReq(final MbssProtosV2.MbssFrame.Command command) {
		this(command.getCommandParam().getDeviceEntry().toByteArray());
	}
	
	
	
	/**
	 * Instantiates a new mbss radian read req.
	 *
	 * @param byteArray the byte array
	 */
	public MbssRadianReadReq(final byte[] byteArray) {
		setDeviceEntryValue(byteArray);
		// The implicit base constructor has already added three default flags. This call clears
		// them and keeps only continue-on-fail and all-success, which drops all-fail.
		setCmdReqFlags(RequestFlags.CONTINUE_TO_NEXT_WHEN_FAIL, RequestFlags.ALL_SUCCESS_TO_RSP);
	}

	public MbssRadianReadReq(final MbssProtosV2a.MbssFrame.Command command) {
		if (MbssProtosV2a.MbssFrame.Command.CmdCase.RADIAN_READ_REQ.equals(command.getCmdCase())) {
			final MbssProtosV2a.MbssFrame.RadianReadReq cmd = command.getRADIANREADREQ();
			// Uses the v2a bit numbers, translated through fromV2Flag, rather than the int form
			// that the older formats are read with.
			setCmdReqFlagsV2(cmd.getCmdReqFlags().getValue());
			setReadOptionsValue(cmd.getReadOptions());
			setDeviceEntryValue(cmd.getDeviceEntry().toByteArray());
		} else {
			throw new IllegalArgumentException("Illegal command");
		}
	}

	/**
	 * Gets the device entry value.
	 *
	 * @return the device entry value
	 */
	public byte[] getDeviceEntryValue() {
		return deviceEntry;
	}
	
	/**
	 * Sets the device entry value.
	 *
	 * @param deviceEntry the new device entry value
	 */
	public void setDeviceEntryValue(final byte[] deviceEntry) {
		// Stores the caller's array without copying, so later changes to that array show through
		// this request.
		this.deviceEntry = deviceEntry;
	}


	/* (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.AbstractMbssCommand#getValidCmdIds()
	 */
	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	public int getReadOptionsValue() {
		return readOptionsValue;
	}

	public void setReadOptionsValue(final int options) {
		this.readOptionsValue = options;
	}

	@Override
	public <V> V accept(final IMbssCommand.CreateVisitor<V> v) {
		return v.create(this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj != null && obj instanceof MbssRadianReadReq) {
			final MbssRadianReadReq other = (MbssRadianReadReq) obj;
		
			// Flags are compared by their combined int, so the iteration order of the sets does
			// not matter. Arrays.equals treats two null entries as equal.
			if (this.getReadOptionsValue() == other.getReadOptionsValue() && 
				this.getCmdReqFlagsAsInt() == other.getCmdReqFlagsAsInt() &&
				Arrays.equals(this.getDeviceEntryValue(),other.getDeviceEntryValue())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return getClass().getName() + '@' + Integer.toHexString(hashCode()) +
			" CmdReqFlags:" + getCmdReqFlags().toString() + 
			" ReadOptions:" + getReadOptionsValue() + 
			" Entry:" + ByteUtils.toHexString(getDeviceEntryValue());
	}

}
