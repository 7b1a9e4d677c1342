/*
 * Represents the reply to an M-Bus REQ_UD2 request: a result code plus raw M-Bus frames stored as
 * byte arrays. The constructors take frames from a byte array or from one of three protobuf
 * variants. Every stored frame passes through addMbusFrame, which copies it into the list. Callers
 * can read frames by index or as the whole list.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.google.protobuf.ByteString;
import com.prividex.mbsscodec.commands.IMbssCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class implements the RSP command: MbusReqUd2.
 * 
 */
public class MbssMbusReqUd2Rsp extends MbssRsp implements IMbssRsp
{

	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_RSP);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_REQ_UD2_RSP);
		}
	};

	/**
	 * Starts null and is created on first addMbusFrame. After the v2 constructor it is an empty
	 * list even when no frames arrive, but after the v2a constructor it stays null if the frame
	 * list is empty.
	 */
	private List<byte[]> mbusFrames = null;

	public MbssMbusReqUd2Rsp(byte[] mbusFrame) {
		// A reply built locally from a frame is always marked SUCCESS, code 0.
		super(com.prividex.mbsscodec.commands.rsp.MbssRsp.CmdRspStatus.SUCCESS.toInt());
		addMbusFrame(mbusFrame);
	}

	public MbssMbusReqUd2Rsp(
			com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
		addMbusFrame(command.getCommandParam().getMbusFrame().toByteArray());
	}

	public MbssMbusReqUd2Rsp(
			com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());

		// Setup default, 1 equals one record
		mbusFrames = new ArrayList<byte[]>(1);
		for (ByteString fr : command.getCommandParam().getMbusFrameDataList()) {
			addMbusFrame(fr.toByteArray());
		}
	}

	public MbssMbusReqUd2Rsp(
			com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.Command command) {
		super(command.getMBUSREQUD2RSP().getCmdRspCode().getValue());
		com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.MbusReqUd2Rsp cmd = command
				.getMBUSREQUD2RSP();
		for (ByteString frame : cmd.getMbusFrameDataList()) {
			addMbusFrame(frame.toByteArray());
		}
	}
	public byte[] getMbusFrame() {
		// Reads the first frame. With an empty list this throws IndexOutOfBoundsException, and
		// with a null list it throws NullPointerException.
		return getMbusFrame(0);
	}

	public byte[] getMbusFrame(int index) {
		return mbusFrames.get(index);
	}

	public List<byte[]> getMbusFrames() {
		// Returns the internal list itself, so changes made through it change this reply.
		return mbusFrames;
	}

	public void addMbusFrame(byte[] mbusFrame) {
		if (mbusFrames == null) {
			mbusFrames = new ArrayList<byte[]>();
		}
		// Copying means later changes to the caller's array do not alter the stored frame. A null
		// argument fails here with NullPointerException.
		byte[] toAdd = new byte[mbusFrame.length];
		System.arraycopy(mbusFrame, 0, toAdd, 0, mbusFrame.length);
		mbusFrames.add(toAdd);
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
