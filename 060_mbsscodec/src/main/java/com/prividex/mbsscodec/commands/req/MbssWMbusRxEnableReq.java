package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MbssWMbusRxEnableReq extends MbssRequest {
	
	/** The valid command ids. */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
		add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_REQ);
		add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_REQ);
	}};

	/** The max enabled seconds. */
	private int maxEnabledSeconds;
	
	/** The address wildcard. */
	private byte[] addressWildcard = null;
	
	/** The read options value. */
	private int readOptionsValue = 0;
	
	/**
	 * Instantiates a new MbssWMbusRxEnableReq.
	 *
	 * @param maxEnaInSec the max enabled seconds
	 */
	public MbssWMbusRxEnableReq(final int maxEnaInSec) {
		super();
		// Keeps the default flags; no wildcard and read options 0.
		maxEnabledSeconds = maxEnaInSec;		
	}
	
	/**
	 * Instantiates a new MbssWMbusRxEnableReq.
	 *
	 * @param command the command
	 */
	public MbssWMbusRxEnableReq(final MbssProtos.MbssFrame.Command command) {
		super(command);
		
		setAddressWildcard(command.getCommandParam().getAddressWildcard().toByteArray());
		// The v1 form carries no read options, so they stay 0.
		setMaxEnabledSeconds((command.getCommandParam().getMaxEnableTimeInSeconds()));
	}

	/**
	 * Instantiates a new MbssWMbusRxEnableReq.
	 *
	 * @param command the command
	 */
	public MbssWMbusRxEnableReq(final MbssProtosV2.MbssFrame.Command command) {
		super(command);
		
		setAddressWildcard(command.getCommandParam().getAddressWildcard().toByteArray());
		setMaxEnabledSeconds((command.getCommandParam().getMaxEnableTimeInSeconds()));
		setReadOptionsValue(command.getCommandParam().getReadOptions());
	}

	public MbssWMbusRxEnableReq(final MbssProtosV2a.MbssFrame.Command command) {
 		// A v2a command must carry WMBUS_ENABLE_REQ, otherwise it is rejected.
 		if (MbssProtosV2a.MbssFrame.Command.CmdCase.WMBUS_ENABLE_REQ.equals(command.getCmdCase())) {
			final MbssProtosV2a.MbssFrame.WMbusEnableReq cmd = command.getWMBUSENABLEREQ();
			
			// v2a flags are decoded with the v2a bit numbers, as for the radian read request.
			setCmdReqFlagsV2(cmd.getCmdReqFlags().getValue());
			setAddressWildcard(cmd.getAddressWildcard().toByteArray());
			setMaxEnabledSeconds(cmd.getMaxEnableSec());
			setReadOptionsValue(cmd.getReadOptions());
		} else {
			throw new IllegalArgumentException("Illegal command");
		}
	}

	
	public int getMaxEnabledSeconds() {
		return maxEnabledSeconds;
	}

	/**
	 * Sets the max enabled seconds.
	 *
	 * @param maxEnabledSeconds the new max enabled seconds
	 */
	public void setMaxEnabledSeconds(final int maxEnabledSeconds) {
		this.maxEnabledSeconds = maxEnabledSeconds;
	}

	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	/**
	 * Gets the address wildcard; an empty one is returned as null.
	 *
	 * @return the address wildcard
	 */
	public byte[] getAddressWildcard() {
		// Null and empty wildcards read the same, so either one means none was given.
		return (addressWildcard != null && addressWildcard.length > 0 ? addressWildcard : null);
	}

	public void setAddressWildcard(final byte[] addressWildcard) {
		this.addressWildcard = addressWildcard;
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
		if (obj != null && obj instanceof MbssWMbusRxEnableReq) {
			final MbssWMbusRxEnableReq other = (MbssWMbusRxEnableReq) obj;
		
			// Read options take no part in equality; wildcards compare by their null-normalised
			// bytes, so empty equals null.
			if (this.getCmdReqFlagsAsInt() == other.getCmdReqFlagsAsInt() &&
				this.getMaxEnabledSeconds() == other.getMaxEnabledSeconds() &&
				Arrays.equals(this.getAddressWildcard(),other.getAddressWildcard())) {
				return true;
			}
		}
		return false;
	}


}
