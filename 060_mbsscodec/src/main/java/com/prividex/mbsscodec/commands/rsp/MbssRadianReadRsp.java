/*
 * Represents the reply to a Radian read. It holds a result code, zero or more raw M-Bus frames, a
 * per-frame list of RSSI values and one summary RSSI in negative dBm. The v1 constructor gets
 * frames with no RSSI, v2 gives every frame the message's single RSSI, and v2a reads RSSI per
 * frame and stores their average as the summary. Integer.MIN_VALUE marks a missing RSSI
 * throughout. equals compares the result code, the summary RSSI and the frame bytes.
 */
package com.prividex.mbsscodec.commands.rsp;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class implements the RSP command: Radian Read.
 * Latest version supports multiple MbusFrames.
 * 
 */
public class MbssRadianReadRsp extends MbssRsp implements IMbssRsp
{
	private static final Set<? extends Enum> validCommandIds = new HashSet<Enum>() {
		{
			add(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_RSP);
			add(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.MBSS_CMD_RADIAN_READ_RSP);
		}
	};


	/**
	 * The capacity of 5 is only an initial size; the list grows as frames are added.
	 */
	private List<byte[]> mbusFrames = new ArrayList<byte[]>(5);
	/**
	 * Summary RSSI in dBm. It stays Integer.MIN_VALUE when no RSSI was received, which getRssi and
	 * getRssiAsProtoInt both pass through.
	 */
	private int rssi = Integer.MIN_VALUE;
	/**
	 * The v1, v2 and v2a constructors add one entry per frame, in step with mbusFrames, using
	 * MIN_VALUE where a frame had no RSSI. The byte-array constructor leaves it empty.
	 */
	private List<Integer> rssiValues = new ArrayList<Integer>(5);

	public MbssRadianReadRsp(com.prividex.mbssproto.mbssbuffers.MbssProtos.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
		int cnt = 0;

		// The frame-data list takes priority. The raw field is used only when that list is empty,
		// and only if it is longer than 4 bytes, so a raw field of 4 bytes or fewer yields no
		// frames at all.
		if(0 < (cnt = command.getCommandParam().getMbusFrameDataCount())) {
			for(int ix=0;ix<cnt;ix++) {
				mbusFrames.add(command.getCommandParam().getMbusFrameData(ix).toByteArray());		// Not optimal
				this.rssiValues.add(Integer.MIN_VALUE);
			}
		} else if (command.getCommandParam().getMbusRaw().size() > 4) {
			mbusFrames.add(command.getCommandParam().getMbusRaw().toByteArray());	// Not optimal
			this.rssiValues.add(Integer.MIN_VALUE);
		}
	}

	public MbssRadianReadRsp(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command command) {
		super(command.getCommandParam().getCmdResultCode());
		int cnt = 0;

		// Do we have a RSSI value??
		if(command.getCommandParam().hasRssi()) {
			// Example: a proto value of 100 becomes -100 dBm. Without the field, rssi stays
			// MIN_VALUE and that sentinel is copied to every frame below.
			this.rssi = protoRssi2dBm(command.getCommandParam().getRssi());
		}

		if(0 < (cnt = command.getCommandParam().getMbusFrameDataCount())) {
			for(int ix=0;ix<cnt;ix++) {
				mbusFrames.add(command.getCommandParam().getMbusFrameData(ix).toByteArray());	// Not optimal, copy of arrays
				this.rssiValues.add(this.rssi); // Use same rssi value for all frames
			}
		}
	}

	/**
	 * The protocol sends the RSSI as a positive value, format as negative dBm.
	 */
	protected int protoRssi2dBm(int val) {
		return(-val);
	}

	/**
	 * Return the RSSI value in the proto format (positive).
	 */
	public int getRssiAsProtoInt() {
		// Negates back to the positive proto form, e.g. -100 gives 100. The sentinel is returned
		// unchanged so that missing RSSI still compares equal in equals.
		return(this.rssi != Integer.MIN_VALUE ? -this.rssi : Integer.MIN_VALUE);
	}

	/**
	 * RSSI in dBm. Will be a negative value, ex: -100
	 */
	public int getRssi() {
		return(this.rssi);
	}

	public MbssRadianReadRsp(byte[]...pdu) {
		super(com.prividex.mbsscodec.commands.rsp.MbssRsp.CmdRspStatus.SUCCESS.toInt());
		// The list was created empty at construction. Each buffer is copied, so the caller can
		// reuse its arrays. The RSSI fields stay at their missing state.
		this.mbusFrames.clear();

		byte[] tmpRaw = null;
		for(byte[] buf:pdu) {
			tmpRaw = new byte[buf.length];
			System.arraycopy(buf, 0, tmpRaw, 0, buf.length);
			this.mbusFrames.add(tmpRaw);
		}
	}

	public MbssRadianReadRsp(MbssProtosV2a.MbssFrame.Command command) {
		super(command.getRADIANREADRSP().getCmdRspCode().getValue());

		com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.RadianReadRsp cmd = command
				.getRADIANREADRSP();
		this.mbusFrames.clear();
		
		// avg sums the dBm values of frames that carry RSSI, and cnt counts them. Frames without
		// RSSI are left out of the average. Integer division truncates toward zero: proto 80 and
		// 91 become -80 and -91, which sum to -171, and -171/2 gives -85. If no frame has RSSI,
		// the summary is MIN_VALUE.
		int avg = 0;
		int cnt = 0;
		for (com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a.MbssFrame.RadianFrame frame : cmd
				.getFramesList()) {
			this.mbusFrames.add(frame.getMbusFrame().toByteArray());
			if(frame.hasRssi()) {
				rssiValues.add(this.protoRssi2dBm(frame.getRssi()));
				avg += this.protoRssi2dBm(frame.getRssi());
				cnt++;
			} else {
				rssiValues.add(Integer.MIN_VALUE);
			}
		}
		// Calculate the average
		this.rssi = (cnt > 0) ? (avg/cnt) : Integer.MIN_VALUE;
	}

	public List<byte[]> getMbusFrames() {
		return(this.mbusFrames);
	}
	
	@Override
	protected Set<? extends Enum> getValidCmdIds() {
		return validCommandIds;
	}

	@Override
	public <V> V accept(IMbssCommand.CreateVisitor<V> v)
	{
		return v.create(this);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof MbssRadianReadRsp)) {
			return(false);
		}

		// Comparing getCmdResultCodeValue means two UNKNOWN_FAILURE replies with different raw
		// codes are unequal. The per-frame rssiValues list is not compared; only the summary RSSI
		// is.
		MbssRadianReadRsp other = (MbssRadianReadRsp)obj;
		
		// Frame count
		if(this.getCmdResultCodeValue() != other.getCmdResultCodeValue() || this.getRssiAsProtoInt() != other.getRssiAsProtoInt() ||	 
		   this.getMbusFrames().size() != other.getMbusFrames().size()) {
			return(false);		
		}
		
		// For each frame, byte compare content
		for(int ix=0;ix<this.getMbusFrames().size();ix++) {
			// Arrays.equals compares contents, since byte[] equality on its own is identity.
			if(!(Arrays.equals(this.mbusFrames.get(ix), other.mbusFrames.get(ix)))) {
				return(false);
			}
		}
		return(true);
	}
}
