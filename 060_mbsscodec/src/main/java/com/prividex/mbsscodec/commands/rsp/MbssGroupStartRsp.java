/*
 * Represents the module's reply to a group start request, which carries only a result code. Each
 * constructor reads that code from one of three protobuf frame variants and passes it to MbssRsp,
 * which maps it to a CmdRspStatus.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements the RSP command: GroupStart.
 * 
 */
public class MbssGroupStartRsp extends MbssRsp implements IMbssRsp
{

	/**
	 * Double-brace HashSet holding the group start response id from the MbssProtos and
	 * MbssProtosV2 enums; getValidCmdIds returns it.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_RSP);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_GROUP_START_RSP);
		}
	};

	public MbssGroupStartRsp(
			com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssGroupStartRsp(
			com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssGroupStartRsp(
			com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.Command command) {
		// The v2a code sits in its own sub-message as an enum, so getValue() turns it into the int
		// that MbssRsp takes.
		super(command.getGROUPSTARTRSP().getCmdRspCode().getValue());
	}

	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> v)
	{
		// Overload resolution selects the visitor's create method for MbssGroupStartRsp.
		return v.create(this);
	}
}
