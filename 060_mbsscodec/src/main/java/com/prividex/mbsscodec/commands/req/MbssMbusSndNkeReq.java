/*
 * Addressed request that carries a maximum retry count, which is 2 when the request is built from
 * an address alone. The v1 and V2 constructors take the address through the superclass and the
 * retry count from the command parameters, while the V2a constructor reads flags, address and
 * retry count from the MBUS_SND_NKE_REQ body.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.HashSet;
import java.util.Set;

public class MbssMbusSndNkeReq extends MbssAddressedRequest {

	/**
	 * Field initializers run before every constructor body, so 2 remains only when no proto
	 * constructor overwrites it.
	 */
	private int retryMax = 2;
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
		add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_REQ);
		add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_NKE_REQ);
	}};


	/**
	 * Assigning the field directly has the same effect as setAddress, which only stores the value.
	 */
	public MbssMbusSndNkeReq(int address) {
		super();
		this.address = address;
	}

	/**
	 * The default of 2 is replaced by whatever the getter returns, even when the retry field is
	 * absent from the parameters.
	 */
	public MbssMbusSndNkeReq(MbssProtos.MbssFrame.Command cmd) {
		super(cmd);
		setRetryMax(cmd.getCommandParam().getRetryMax());
	}

	public MbssMbusSndNkeReq(MbssProtosV2.MbssFrame.Command command) {
		super(command);
		setRetryMax(command.getCommandParam().getRetryMax());

	}

	/**
	 * Accepts only a MBUS_SND_NKE_REQ command and throws IllegalArgumentException for any other.
	 */
	public MbssMbusSndNkeReq(MbssProtosV2a.MbssFrame.Command command) {

		if (MbssProtosV2a.MbssFrame.Command.CmdCase.MBUS_SND_NKE_REQ.equals(command.getCmdCase())) {
			MbssProtosV2a.MbssFrame.MbusSndNkeReq cmd = command.getMBUSSNDNKEREQ();
			// V2a flags live in the request body rather than in shared command parameters.
			setCmdReqFlags(cmd.getCmdReqFlags().getValue());
			setAddress(cmd.getAddress());
			setRetryMax(cmd.getRetryMax());
		} else {
			throw new IllegalArgumentException("Illegal command");
		}
	}

	/**
	 * @return the retryMax
	 */
	public int getRetryMax() {
		return retryMax;
	}
	/**
	 * @param retryMax the retryMax to set
	 */
	public void setRetryMax(int retryMax) {
		this.retryMax = retryMax;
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
