/*
 * Represents a disable request whose only payload is the request flags. The flags are read from
 * any of three protobuf formats, or left at the base defaults by the no-arg constructor. The v2a
 * constructor checks the command case, and equals compares only the combined flag value.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.HashSet;
import java.util.Set;

/**
 * The Class MbssWMbusDisableReq.
 */
public class MbssWMbusDisableReq extends MbssRequest {

	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
		add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLE_REQ);
		add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLE_REQ);
	}};


	/**
	 * Instantiates a new MBSS WMBUS disable req.
	 *
	 * @param command the command
	 */
	public MbssWMbusDisableReq(final MbssProtos.MbssFrame.Command command) {
		// The no-arg base constructor runs first and seeds the default flags, which this call then
		// replaces with the decoded ones.
		setCmdReqFlags(command.getCommandParam().getCmdReqFlags());
	}

	/**
	 * Instantiates a new MBSS WMBUS disable req.
	 *
	 * @param command the command
	 */
	public MbssWMbusDisableReq(final MbssProtosV2.MbssFrame.Command command) {
		setCmdReqFlags(command.getCommandParam().getCmdReqFlags());
	}

	
	public MbssWMbusDisableReq() {
	}

	public MbssWMbusDisableReq(final MbssProtosV2a.MbssFrame.Command command) {
		if (MbssProtosV2a.MbssFrame.Command.CmdCase.WMBUS_DISABLE_REQ.equals(command.getCmdCase())) {
			final MbssProtosV2a.MbssFrame.WMbusDisableReq cmd = command.getWMBUSDISABLEREQ();
			// The v2a format uses its own bit numbers, so the flags go through setCmdReqFlagsV2.
			setCmdReqFlagsV2(cmd.getCmdReqFlags().getValue());	
		} else {
			throw new IllegalArgumentException("Illegal command");
		}
	}

	/* (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.AbstractMbssCommand#getValidCmdIds()
	 */
	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}


	@Override
	public <V> V accept(final IMbssCommand.CreateVisitor<V> v) {
		return v.create(this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj != null && obj instanceof MbssWMbusDisableReq) {
			final MbssWMbusDisableReq other = (MbssWMbusDisableReq) obj;
		
			// With no other payload, two disable requests are equal exactly when their flags
			// combine to the same integer.
			if (this.getCmdReqFlagsAsInt() == other.getCmdReqFlagsAsInt()) {
				return true;
			}
		}
		return false;
	}
	
}
