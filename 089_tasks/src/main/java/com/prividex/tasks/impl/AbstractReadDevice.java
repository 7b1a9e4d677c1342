/*
 * Describes a two-way M-Bus read as a fixed command sequence: an optional application reset, a
 * link reset, a user-data request, and a closing link reset. initMBusCommands builds that sequence
 * for the bus driver, and getMbssMbusCommands builds a cached equivalent for MBSS.
 * getNextBusCommand walks the list with a cursor while the status is UNDONE or IN_PROGRESS. The
 * request's callbacks store the decoded result and each raw frame, and undoWork resets the read
 * state so the sequence can run again.
 */
package com.prividex.tasks.impl;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.req.MbssMbusSndNkeReq;
import com.prividex.mbsscodec.commands.req.MbssMbusSndUdReq;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.MBusPrimaryAddressSource;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.mbss.impl.tasks.IMbssReadTask;
import com.prividex.tasks.mbus.RawFrameProvider;
import com.prividex.tasks.mbus.RequestUserData;
import com.prividex.tasks.mbus.SendApplicationReset;
import com.prividex.tasks.mbus.SendLinkReset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractReadDevice extends AbstractMBusDeviceTask implements TwoWayMBusDeviceTask,
		TaskStatusProvider, MBusDataSource, IMbssReadTask, RawFrameProvider {

	
	static final Logger LOG = LoggerFactory.getLogger(AbstractReadDevice.class);

	protected List<Class<? extends DeviceConnection>> supportedConnList;
	TaskStatus status = TaskStatus.UNDONE;
	protected ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
	/**
	 * Application reset value; -1 means no reset command is sent.
	 */
	protected int appReset = -1;
	/**
	 * 1 reads one frame; a negative value means all frames.
	 */
	protected int framesToRead = 1;
	protected DecodingResult readResults;

	/**
	 * Raw frames in arrival order; the stored arrays are copied only when handed out by
	 * getRawFrameData.
	 */
	private List<byte[]> rawResults = new ArrayList<byte[]>();
	
	protected List<MBusCommand> commands;
	
	/**
	 * Position of the next command in commands, advanced by getNextBusCommand and reset by
	 * undoWork.
	 */
	protected int index = 0;

	/**
	 * Specify how many frames to read, -1 means all.
	 *
	 * @param frames
	 *            number of frames to read
	 */
	public void setFramesToRead(int frames) {
		framesToRead = frames;
	}

	/**
	 * Calls {@link #setFramesToRead(int)} with -1 or 1.
	 * 
	 * @param v
	 *            Define if this tasks should read all available frames
	 */
	public void setReadAllFrames(boolean v) {
		if (v) {
			framesToRead = -1;
		} else {
			framesToRead = 1;
		}
	}

	/**
	 * Needed for MBSS
	 */
	List<IMbssCommand> cmdList = null;
	@Override
	public List<IMbssCommand> getMbssMbusCommands() {
		if(this instanceof MBusPrimaryAddressSource) {
			return getMbssMbusCommands(((MBusPrimaryAddressSource) this).getPrimaryAddress());
		}else {
			// Tasks without a primary address source use 0xFB as the address.
			return getMbssMbusCommands(0xFB);
		}
		
	}
	
	public List<IMbssCommand> getMbssMbusCommands(int primary) {	

		if (this.cmdList == null) {
			
			this.cmdList = new ArrayList<IMbssCommand>(); 		
			// Example: appReset 2 and primary 5 give four commands, a SND_UD carrying {0x50,
			// 0x02}, SND_NKE, REQ_UD2 and SND_NKE; without a reset there are three.
			if (appReset >= 0) {
				byte[] frame = new byte[] { 0x50, 0x00 };
				frame[1] = (byte) appReset;
				cmdList.add(new MbssMbusSndUdReq(primary, frame));
			}
			
			cmdList.add(new MbssMbusSndNkeReq(primary));
			// A negative frame count is passed to MBSS as 0.
			MbssMbusReqUd2Req reqUd2 = new MbssMbusReqUd2Req(framesToRead < 0 ? 0 : framesToRead);
			reqUd2.setAddress(primary);
			cmdList.add(reqUd2);
			cmdList.add(new MbssMbusSndNkeReq(primary));
		}

		return this.cmdList;
	}

	public boolean isReadAllFrames() {
		return framesToRead == -1;
	}

	@Override
	public final TaskStatus getStatus() {
		return status;
	}

	public final void addTaskListener(TaskStatusListener l) {
		listeners.add(l);
	}

	public final void removeTaskListener(TaskStatusListener l) {
		listeners.remove(l);
	}

	

	@Override
	public void undoWork() {
		super.undoWork();
		// cmdList and commands are kept, so the same sequence is replayed from index 0.
		this.rawResults.clear();
		this.readResults = null;
		this.index = 0;
		this.status = TaskStatus.UNDONE;
	}

	public final int getSearchOrder() {
		return 0;
	}

	@Override
	public final String toString() {
		return getClass().getName();
	}

	@Override
	public final String getDeviceIdentification() {
		return null;
	}

	protected final void acceptResult(DecodingResult result) {
		LOG.debug("Got results " + result);
		readResults = result;
	}

	protected final void acceptResult(byte[] raw) {
		LOG.debug("Got raw results " + raw);
		// Frames arriving in any other status are dropped.
		if(TaskStatus.UNDONE.equals(this.status) || TaskStatus.IN_PROGRESS.equals(status) || TaskStatus.DONE.equals(this.status)) {
			this.rawResults.add(raw);
			LOG.debug("raw results has now {} frames", this.rawResults.size());
		}else {
			LOG.debug("Task is not in undone or done state, raw results not added");
		}
		
	}

	public HashMap<String, IMbusRecord> getResults() {
		HashMap<String, IMbusRecord> myData = new HashMap<String, IMbusRecord>();
		if(readResults!=null){
			for (IMbusRecord rec : readResults.getDecoded()) {
				// Keyed by the key's text, so a later record with the same key text replaces an
				// earlier one; with no result the map is empty.
				myData.put(rec.getKey().toString(), rec);
			}
		}
		return myData;
	}

	/**
	 * Rebuilds the list on every call without resetting index, and must run before
	 * getTotalCommandCount or getNextBusCommand, which read commands.
	 */
	public final List<MBusCommand> initMBusCommands() {

		this.commands = new ArrayList<MBusCommand>();
		if (appReset != -1) {
			this.commands.add(new SendApplicationReset((byte) appReset));
		}

		commands.add(new SendLinkReset());
		commands.add(new RequestUserData(
				new FeedbackConsumer<DecodingResult, Boolean>() {
					@Override
					public Boolean accept(DecodingResult result) {
						acceptResult(result);
						return true;
					}
				},
				new FeedbackConsumer<byte[], Boolean>() {
					@Override
					public Boolean accept(byte[] data) {
						acceptResult(data);
						return true;
					}
				},
				framesToRead < 0 ? Integer.MAX_VALUE : framesToRead));
		commands.add(new SendLinkReset());
		
		return commands;
	}

	@Override
	protected Class[] getStaticRules() {
		return null;
	}

	@Override
	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	@Override
	public int getPendingCommandCount() {

		if (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus())) {
			// Example: with four commands and index 1, three are still pending.
			return getTotalCommandCount() - index;
		} else {
			return 0;
		}
	}

	@Override
	public int getTotalCommandCount() {
		return commands.size();
	}

	@Override
	public MBusCommand getNextBusCommand() {
		// Returns null once all commands are handed out or when the task has left the UNDONE and
		// IN_PROGRESS states.
		if (index < getTotalCommandCount() && (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus()))) {
			return commands.get(index++);
		}
		return null;
	}
	
	@Override
	public Map<Integer, List<byte[]>> getRawFrameData() {
		Map<Integer, List<byte[]>> ret = new HashMap<Integer, List<byte[]>>();
		List<byte[]> raw = new ArrayList<>(rawResults.size());
		for (byte[] frame : rawResults) {
			raw.add(Arrays.copyOf(frame, frame.length));
		}
		// Copied frames are filed under the appReset value, which is -1 when no reset was sent.
		ret.put(appReset, raw);
		return ret;
	}
}
