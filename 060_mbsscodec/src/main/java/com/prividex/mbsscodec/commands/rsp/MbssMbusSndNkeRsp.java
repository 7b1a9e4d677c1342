/*
 * Represents the reply to an M-Bus SND_NKE request, which carries only a result code. It can be
 * built from a raw int or from one of three protobuf frame variants. In every case MbssRsp keeps
 * the raw value and maps it to a CmdRspStatus.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements the RSP command: MbusSndNke.
 * 
 */
public class MbssMbusSndNkeRsp extends MbssRsp implements IMbssRsp
{

	/**
	 * Double-brace HashSet holding the SND_NKE response id from the MbssProtos and MbssProtosV2
	 * enums; getValidCmdIds returns it.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_RSP);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_RSP);
		}
	};

	/**
	 * The raw code goes straight to MbssRsp. Any value other than 0 maps to UNKNOWN_FAILURE, while
	 * the raw int is kept and reported by getCmdResultCodeValue.
	 */
	public MbssMbusSndNkeRsp(int rsp) {
		super(rsp);
	}

	public MbssMbusSndNkeRsp(
			com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssMbusSndNkeRsp(
			com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssMbusSndNkeRsp(
			com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.Command command) {
		// For v2a, getValue() turns the per-command enum code into an int.
		super(command.getMBUSSNDNKERSP().getCmdRspCode().getValue());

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
