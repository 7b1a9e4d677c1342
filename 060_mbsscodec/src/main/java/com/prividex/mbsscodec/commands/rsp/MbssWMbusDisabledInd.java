/*
 * Represents an indication that wireless M-Bus has been disabled, modelled as a response carrying
 * only a result code. Each constructor reads the code from one of three protobuf frame variants,
 * and MbssRsp maps it to a CmdRspStatus.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;

import java.util.HashSet;
import java.util.Set;

public class MbssWMbusDisabledInd extends MbssRsp implements IMbssRsp {

	/**
	 * Double-brace HashSet holding the disabled-indication id from the MbssProtos and MbssProtosV2
	 * enums; getValidCmdIds returns it.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLED_IND);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_DISABLED_IND);
		}
	};

	public MbssWMbusDisabledInd(
			com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssWMbusDisabledInd(
			com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssWMbusDisabledInd(com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.Command command) {
		// v2a keeps the code in the WMBUSDISABLEDIND sub-message as an enum, read with getValue().
		super(command.getWMBUSDISABLEDIND().getCmdRspCode().getValue());
	}
	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> v) {
		return v.create(this);
	}
}
