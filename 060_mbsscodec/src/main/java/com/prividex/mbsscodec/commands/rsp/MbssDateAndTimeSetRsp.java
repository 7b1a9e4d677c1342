/*
 * Represents the module's reply to a date-and-time set request, which carries only a result code.
 * Each constructor takes that code from one of three protobuf frame variants and passes it to
 * MbssRsp, which keeps the raw int and maps it to a CmdRspStatus.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements the RSP command: DateAndTimeSet.
 * 
 */
public class MbssDateAndTimeSetRsp extends MbssRsp implements IMbssRsp {

	/**
	 * Double-brace HashSet holding this response's command id from the MbssProtos and MbssProtosV2
	 * enums; getValidCmdIds returns it.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_RSP);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_DATE_AND_TIME_SET_RSP);
		}
	};

	public MbssDateAndTimeSetRsp(
			com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssDateAndTimeSetRsp(
			com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssDateAndTimeSetRsp(
			com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.Command command) {
		// In the v2a variant the code is an enum inside a per-command message, so getValue() is
		// needed to get the int that MbssRsp expects.
		super(command.getDATETIMESETRSP().getCmdRspCode().getValue());
	}

	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> v) {
		// Overload resolution selects the visitor's create method for this concrete type.
		return v.create(this);
	}

}
