/*
 * Response that carries one received WMbus frame with its result code, RSSI and receive time. The
 * constructors build it from a raw result code and frame, or from one of three protobuf frame
 * versions, and fill rssi and rxTime only where that version has them. RSSI is stored as the
 * negated protobuf value, and getRssiAsProtoInt reverses the sign. equals compares all four
 * values.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("serial")
public class MbssWMbusRxInd extends MbssRsp implements IMbssRsp {
	/**
	 * Holds the V1 and V2 receive-indication ids, which getValidCmdIds hands to MbssRsp.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
		add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_IND);
		add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_WMBUS_RX_IND);
	}};
	/**
	 * MIN_VALUE marks a missing RSSI. It stays so for the byte-array and V1 constructors, and when
	 * a V2 or V2a command lacks the field.
	 */
	private int rssi = Integer.MIN_VALUE;
	private int rxTime;
	private byte[] wmbusFrame;

	/**
	 * @return
	 */
	public int getRssi() {
		return rssi;
	}
	
	/**
	 * @return
	 */
	public int getRxTime() {
		return rxTime;
	}
	
	/**
	 * @param result
	 * @param frame
	 */
	public MbssWMbusRxInd(int result, byte[] frame) {
		
		super(result);
		// The array is stored as given, not copied, and getWmbusFrame returns that same array.
		wmbusFrame = frame;
	}

	/**
	 * @param command
	 */
	public MbssWMbusRxInd(MbssProtos.MbssFrame.Command command) {
		
		super(command.getCommandParam().getCmdResultCode());
		wmbusFrame = command.getCommandParam().getMbusFrame().toByteArray();
	}

	/**
	 * @param command
	 */
	public MbssWMbusRxInd(MbssProtosV2.MbssFrame.Command command) {
		
		super(command.getCommandParam().getCmdResultCode());
		// Only the first entry of the repeated frame-data field is kept.
		wmbusFrame = command.getCommandParam().getMbusFrameData(0).toByteArray();
		
		if (command.getCommandParam().hasRssi()) {
			rssi = protoRssi2dBm(command.getCommandParam().getRssi());
		}
		// There is no presence check here, so an absent field gives the protobuf default; in V2a,
		// rxTime stays 0 instead.
		rxTime = command.getCommandParam().getRefTime();
	}

	/**
	 * @param command
	 */
	public MbssWMbusRxInd(MbssProtosV2a.MbssFrame.Command command) {
		
		// The result code is the numeric value of the V2a enum.
		super(command.getWMBUSRXIND().getCmdRspCode().getValue());
		MbssProtosV2a.MbssFrame.WMbusRxInd cmd = command.getWMBUSRXIND();
		wmbusFrame = cmd.getMbusFrame().toByteArray();
		if (cmd.hasRssi()) {
			rssi = protoRssi2dBm(cmd.getRssi());
		}
		if (cmd.hasRefTime()) {
			rxTime = cmd.getRefTime();
		}
	}
	
	/**
	 * @param val
	 * @return
	 */
	protected int protoRssi2dBm(int val) {
		// For example, a protobuf value of 87 becomes -87.
		return -val;
	}

	/**
	 * @return
	 */
	public int getRssiAsProtoInt() {
		// This undoes protoRssi2dBm: -87 gives 87. With no RSSI set, negating MIN_VALUE overflows
		// back to MIN_VALUE.
		return -rssi;
	}

	/**
	 * @return
	 */
	public int getWmbusFrameLen() {
		// Gives 0 for a null frame.
		return wmbusFrame != null ? wmbusFrame.length : 0;
	}

	/**
	 * @return
	 */
	public byte[] getWmbusFrame() {
		return wmbusFrame;
	}

	/** (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.rsp.MbssRsp#getValidCmdIds()
	 */
	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	/** (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.IMbssCommand#accept(com.prividex.mbsscodec.commands.IMbssCommand.CreateVisitor)
	 */
	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> visitor) {
		return visitor.create(this);
	}

	/**
	 * 
	 * (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.rsp.MbssRsp#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MbssWMbusRxInd)) {
			return false;
		}
		MbssWMbusRxInd other = (MbssWMbusRxInd) obj;
		// Frames are compared by content through Arrays.equals, which treats two null frames as
		// equal; the missing-RSSI marker compares like any other value.
		if ((getCmdResultCodeValue() == other.getCmdResultCodeValue())
		&& (getRssi() == other.getRssi())
		&& (getRxTime() == other.getRxTime())
		&& Arrays.equals(getWmbusFrame(), other.getWmbusFrame())) {
			return true;
		}
		return false;
	}
}
