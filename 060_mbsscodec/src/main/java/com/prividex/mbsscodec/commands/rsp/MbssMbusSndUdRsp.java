/*
 * Represents the reply to an M-Bus SND_UD request, which carries only a result code. It can be
 * built from a raw int or from one of three protobuf frame variants. MbssRsp stores the code and
 * derives the status; this class adds only the valid command ids and the visitor hook.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements the RSP command: MbusSndUd.
 * 
 */
public class MbssMbusSndUdRsp extends MbssRsp implements IMbssRsp
{

	/**
	 * Double-brace HashSet holding the SND_UD response id from the MbssProtos and MbssProtosV2
	 * enums; getValidCmdIds returns it.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_RSP);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_RSP);
		}
	};
	
	public MbssMbusSndUdRsp(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssMbusSndUdRsp(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssMbusSndUdRsp(int result)
	{
		// Example: 0 gives SUCCESS, while 5 gives UNKNOWN_FAILURE and getCmdResultCodeValue still
		// returns 5.
		super(result);
	}
	
	public MbssMbusSndUdRsp(MbssProtosV2a.MbssFrame.Command command)
	{
		// The v2a code is an enum in its own sub-message, so it is converted with getValue().
		super(command.getMBUSSNDUDRSP().getCmdRspCode().getValue());
	}

	@Override
	protected Set<? extends Enum> getValidCmdIds() 
	{
		return validCommandIds;
	}

	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> v)
	{
		return v.create(this);
	}
}
