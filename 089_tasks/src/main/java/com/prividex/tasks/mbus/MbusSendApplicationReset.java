/*
 * A device task that only sends an application reset to an M-Bus device. The constructors queue
 * one SendApplicationReset command, with the given subcode or, when the code is null, without one.
 * getNextBusCommand hands that command out once while the status is UNDONE or IN_PROGRESS. No
 * result is collected, and nothing in this class moves the status forward; it changes only through
 * setStatus or undoWork. undoWork clears and rebuilds the queue and clears the inherited errors,
 * so the task can run again.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.encoder.Encoder739;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbusSendApplicationReset extends AbstractMBusDeviceTask implements TwoWayMBusDeviceTask {

	// SLF4j
	private static final Logger LOG = LoggerFactory.getLogger(MbusSendApplicationReset.class);

	// Set of connection types this task is able to process
	private List<Class<? extends DeviceConnection>> supportedConnList;

	private TaskStatus status = TaskStatus.UNDONE;
	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();

	// Current commands
	private List<MBusCommand> commands = new ArrayList<MBusCommand>();

	/**
	 * Reset subcode. A null value selects the one-byte frame without a subcode.
	 */
	private Integer myAppReset = null;

	// Index of the command to be returned in getNextBusCommand
	private int index = 0;

	private String deviceId;

	public MbusSendApplicationReset() {
		this((Integer) null);
	}

	public MbusSendApplicationReset(Integer appReset) {
		this(appReset, null);
	}
	
	public MbusSendApplicationReset(Integer appReset, String devId) {
		this.myAppReset = appReset;
		supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
		supportedConnList.add(MBusConnection.class);
		deviceId = devId;
		initMBusCommands();
	}

	public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
		return this.supportedConnList;
	}

	/**
	 * Undo all the work done by this instance.
	 */
	@Override
	public void undoWork() {
		super.undoWork();
		this.status = TaskStatus.UNDONE;
		// Clears the list and rewinds index before queuing a fresh reset command.
		commands.clear();
		index = 0;
		// Rebuilding from myAppReset yields the same single reset command, so getTotalCommandCount
		// stays 1.
		initMBusCommands();
		// errors is inherited from the base class; clearing it drops failures recorded during the
		// previous run.
		errors.clear();
	}

	@Override
	public final List<TaskWarning> getWarnings(final Map<String, DeviceOption<?>> options) {
		return new ArrayList<TaskWarning>();
	}

	public final int getSearchOrder() {
		return 0;
	}

	@Override
	public final String toString() {
		return this.getClass().getName();
	}

	public final boolean isValidDeviceIdentification(final String deviceIdentification) {
		return true;
	}
	
	@Override
	public final KnownDevice getKnownDevice() {
		return KnownDevice.UNKNOWN.instance;
	}

	public final String getAgent() {
		return null;
	}

	@Override
	public final String getDeviceIdentification() {
		return null;
	}
	
	/**
	 * Get PDU encoder (let concrete tasks provide their own encoders)
	 * 
	 * @return PDU encoder
	 */
	protected Encodable getEncoder() {
		// Each call creates a new Encoder739 instance; unlike MbusWriteRecords, nothing here
		// caches the encoder.
		return new Encoder739();
	}

	private final void initMBusCommands() {
		// Send application reset command
		if (this.myAppReset != null) {
			commands.add(new SendApplicationReset(myAppReset.byteValue()));
		} else {
			commands.add(new SendApplicationReset());
		}
		// Both hooks return at once, so the queue holds exactly the one reset command.
		nextFrameMBusCommands();
		endMBusCommands();
	}
	
	private final void nextFrameMBusCommands() {
		return;
	}
	
	private final void endMBusCommands() {
		return;
	}

	@Override
	protected Class<?>[] getStaticRules() {
		return null;
	}

	@Override
	public TaskStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	@Override
	public int getPendingCommandCount() {
		if (!TaskStatus.UNDONE.equals(getStatus()) && !TaskStatus.IN_PROGRESS.equals(getStatus())) {
			return 0;
		}
		// With the single command this is 1 before dispatch and 0 after getNextBusCommand has
		// handed it out. It is also 0 whenever the status is neither UNDONE nor IN_PROGRESS.
		return getTotalCommandCount() - index;
	}

	@Override
	public int getTotalCommandCount() {
		return commands.size();
	}
	
	@Override
	public MBusCommand getNextBusCommand() {
		if (index < getTotalCommandCount() && (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus()))) {
			// Nothing in this class sets DONE, so dispatch ends only once index has passed the one
			// command.
			return commands.get(index++);
		}
		else {
			return null;
		}
	}
}
