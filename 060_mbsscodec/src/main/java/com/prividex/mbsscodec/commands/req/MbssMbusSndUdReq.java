package com.prividex.mbsscodec.commands.req;

import com.google.protobuf.ByteString;
import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class MbssMbusSndUdReq.
 */
public class MbssMbusSndUdReq extends MbssAddressedRequest {
	
	/**
	 * Default retry count, kept when a request is built from an address and frames; the protobuf
	 * constructors overwrite it.
	 */
	private int retryMax = 2;

	/**
	 * Only the v1 and v2 command ids are listed; v2a commands are checked by their CmdCase in
	 * their own constructor instead.
	 */
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {{
		add(MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_REQ);
		add(MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_MBUS_SND_UD_REQ);
	}};

	/**
	 * Each frame is held as its own copy, so callers changing their arrays later do not alter this
	 * request.
	 */
	private List<byte[]> mbusFrames = new ArrayList<byte[]>();
	protected int retryProfileVal;

	
	/**
	 * Instantiates a new MbssMbusSndUdReq.
	 *
	 * @param address the address
	 * @param pdu the pdu
	 */
	public MbssMbusSndUdReq(final int address, final byte[] pdu) {
		super(address);
		// The single-array constructor adds the array as one frame.
		addMbusFrame(pdu);
	}
	
	/**
	 * Instantiates a new MbssMbusSndUdReq.
	 *
	 * @param address the address
	 * @param pdus the pdus
	 */
	public MbssMbusSndUdReq(final int address, final byte[]... pdus) {
		super(address);
		// Each vararg array becomes one frame, in the given order; no arrays leaves the list
		// empty.
		addMbusFrames(pdus);
	}
	
	/**
	 * Instantiates a new MbssMbusSndUdReq.
	 *
	 * @param address the address
	 * @param mbusFrameDataList the mbus frame data list
	 */
	public MbssMbusSndUdReq(final int address, final List<ByteString> mbusFrameDataList) {
		super(address);
		addProtoMbusFrames(mbusFrameDataList);
	}
	
	
	/**
	 * Instantiates a new MbssMbusSndUdReq.
	 *
	 * @param command the command
	 */
	public MbssMbusSndUdReq(final MbssProtos.MbssFrame.Command command) {
		super(command);
		// Frames are copied before the retry settings are read; the superclass constructor has
		// already checked the command id.
		addProtoMbusFrames(command.getCommandParam().getMbusFrameDataList());

		setRetryMax(command.getCommandParam().getRetryMax());
		setRetryProfileValue(command.getCommandParam().getRetryProfile());
	}
	
	/**
	 * Gets the mbus frames.
	 *
	 * @return the mbus frames
	 */
	public List<byte[]> getMbusFrames() {
		// The live list is returned, so additions by the caller become part of this request.
		return mbusFrames;
	}


	private void addProtoMbusFrames(final List<ByteString> mbusFrameDataList) {
		for (ByteString bsf : mbusFrameDataList) {
			addMbusFrame(bsf.toByteArray());
		}
	}
	
	private void addMbusFrames(final byte[]... mbusFrameDataList) {
		for (byte[] bf : mbusFrameDataList) {
			addMbusFrame(bf);
		}
	}
	
	/**
	 * Copies the bytes so the stored frame never shares an array with the caller; a null array
	 * throws NullPointerException.
	 */
	private void addMbusFrame(final byte[] byteArray) {
		final byte[] buf = new byte[byteArray.length];
		System.arraycopy(byteArray, 0, buf, 0, byteArray.length);
		this.mbusFrames.add(buf);
	}
	

	
	/**
	 * Instantiates a new MbssMbusSndUdReq.
	 *
	 * @param command the command
	 */
	public MbssMbusSndUdReq(final MbssProtosV2.MbssFrame.Command command) {
		super(command);
		addProtoMbusFrames(command.getCommandParam().getMbusFrameDataList());

		setRetryMax(command.getCommandParam().getRetryMax());
		setRetryProfileValue(command.getCommandParam().getRetryProfile());
	}

	public MbssMbusSndUdReq(final MbssProtosV2a.MbssFrame.Command command) {
		// A v2a command must carry the MBUS_SND_UD_REQ case, otherwise it is rejected.
		if (MbssProtosV2a.MbssFrame.Command.CmdCase.MBUS_SND_UD_REQ.equals(command.getCmdCase())) {
			final MbssProtosV2a.MbssFrame.MbusSndUdReq cmd = command.getMBUSSNDUDREQ();

			// Flags are decoded with the int form of setCmdReqFlags.
			setCmdReqFlags(cmd.getCmdReqFlags().getValue());
			setAddress(cmd.getAddress());
			setRetryMax(cmd.getRetryMax());
			setRetryProfileValue(cmd.getRetryProfile().getNumber());
			addProtoMbusFrames(cmd.getMbusFrameDataList());
		} else {
			throw new IllegalArgumentException("Illegal command");
		}
	}

	
	
	public int getRetryMax() {
		return retryMax;
	}

	public void setRetryMax(final int retryMax) {
		this.retryMax = retryMax;
	}

	/* (non-Javadoc)
	 * @see com.prividex.mbsscodec.commands.AbstractMbssCommand#getValidCmdIds()
	 */
	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}
	
	public int getRetryProfileValue() {
		return retryProfileVal;
	}
	
	public void setRetryProfileValue(final int retryProfile) {
		this.retryProfileVal = retryProfile;
	}

	@Override
	public <V> V accept(final IMbssCommand.CreateVisitor<V> v) {
		return v.create(this);
	}	
}
