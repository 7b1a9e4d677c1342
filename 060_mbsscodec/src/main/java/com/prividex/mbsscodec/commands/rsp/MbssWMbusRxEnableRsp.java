/*
 * Represents the reply to a wireless M-Bus receive-enable request, which carries only a result
 * code. It can be built from a raw int or from one of three protobuf frame variants. Equality
 * between two such replies depends only on that code.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements the RSP command: MbssWMbusRxEnableRsp.
 * 
 */
public class MbssWMbusRxEnableRsp extends MbssRsp implements IMbssRsp {

	/**
	 * Double-brace HashSet holding the receive-enable response id from the MbssProtos and
	 * MbssProtosV2 enums; getValidCmdIds returns it.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_RSP);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_ENABLE_RSP);
		}
	};

	public MbssWMbusRxEnableRsp(
			com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}

	public MbssWMbusRxEnableRsp(
			com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
	}
	
	public MbssWMbusRxEnableRsp(
			int rspCode) {
		// The raw code is passed through; a nonzero value becomes UNKNOWN_FAILURE, but the int is
		// kept.
		super(rspCode);
	}

	public MbssWMbusRxEnableRsp(MbssProtosV2a.MbssFrame.Command command) {
		// For v2a the code comes from the WMBUSENABLERSP sub-message, converted from its enum with
		// getValue().
		super(command.getWMBUSENABLERSP().getCmdRspCode().getValue());
	}

	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> v) {
		return v.create(this);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares through getCmdResultCodeValue, which returns the raw code for UNKNOWN_FAILURE.
		// So replies with raw codes 3 and 4 are unequal even though both have the status
		// UNKNOWN_FAILURE.
		if(obj != null && obj instanceof MbssWMbusRxEnableRsp) {
			MbssWMbusRxEnableRsp other = (MbssWMbusRxEnableRsp)obj;
			if(this.getCmdResultCodeValue() == other.getCmdResultCodeValue()) {
				return(true);
			}
		}
		return(false);
	}
}
