/*
 * A device task that reads user data from whichever M-Bus device answers. The constructor builds a
 * fixed command queue: an optional application reset, then a user data request. The caller drains
 * the queue through getNextBusCommand while the status is UNDONE or IN_PROGRESS. When the request
 * command passes back a decoded frame, the callback stores it and sets the status to DONE, and
 * from then on no command is handed out. getResults and getMbusRecords build their output from the
 * stored frame, and undoWork rewinds the queue so the same commands run again.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbusReadAnyDevice extends AbstractMBusDeviceTask implements TwoWayMBusDeviceTask, MBusDataSource {

	// SLF4j
	private static final Logger LOG = LoggerFactory.getLogger(MbusReadAnyDevice.class);

	// Set of connection types this task is able to process
	private List<Class<? extends DeviceConnection>> supportedConnList;

	/**
	 * Gates dispatch. getNextBusCommand and getPendingCommandCount work only while this is UNDONE
	 * or IN_PROGRESS, and acceptResult moves it to DONE.
	 */
	private TaskStatus status = TaskStatus.UNDONE;
	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();

	// What we have gotten from connection
	private DecodingResult readResults;

	// Current commands
	private List<MBusCommand> commands = new ArrayList<MBusCommand>();

	/**
	 * Application reset subcode. When it is null no reset is queued, so the queue holds one
	 * command instead of two.
	 */
	private Integer myAppReset = null;

	// Index of the command to be returned in getNextBusCommand
	private int index = 0;

	public MbusReadAnyDevice() {
		this(null);
	}

	/**
	 * Commands are built once here; undoWork rewinds index, so a reused instance hands them out
	 * again.
	 */
	public MbusReadAnyDevice(Integer appReset) {
		this.myAppReset = appReset;
		supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
		supportedConnList.add(MBusConnection.class);
		// Must run after myAppReset is assigned, because initMBusCommands reads it to decide
		// whether to queue the reset.
		initMBusCommands();
	}

	public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
		return this.supportedConnList;
	}

	@Override
	public void undoWork() {
		super.undoWork();
		this.index = 0;
		// Resetting the status matters as much as the index: a status left at DONE would keep
		// getNextBusCommand returning null.
		this.status = TaskStatus.UNDONE;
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
	 * Called from the RequestUserData callback for each decoded frame. A later frame replaces the
	 * stored result rather than merging with it.
	 */
	protected final void acceptResult(final DecodingResult result) {
		LOG.debug("Got results " + result);
		this.readResults = result;
		this.status = TaskStatus.DONE;
	}

	public HashMap<String, IMbusRecord> getResults() {
        HashMap<String, IMbusRecord> myData = new HashMap<String, IMbusRecord>();
		// Precondition: acceptResult must have run, because readResults is null until then.
		// Records are keyed by the string form of their key, so two records whose keys print alike
		// leave only the later one.
		for (IMbusRecord rec : this.readResults.getDecoded()) {
			myData.put(rec.getKey().toString(), rec);
		}
		return myData;
	}

	@Override
	public RecordHashSet getMbusRecords() {
		return new RecordHashSet(this.readResults.getDecoded());
	}

	private final void initMBusCommands() {
		// Send application reset only where applicable
		if (this.myAppReset != null) {
			commands.add(new SendApplicationReset(myAppReset.byteValue()));
		}

		// Request all user data
		commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>() {
			@Override
			public Boolean accept(final DecodingResult result) {
				acceptResult(result);
				return true;
			}
		}));
	}

	@Override
	protected Class[] getStaticRules() {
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
		// Once the status leaves UNDONE and IN_PROGRESS, for example after acceptResult sets DONE,
		// nothing counts as pending even if index has not reached the end.
		if (!TaskStatus.UNDONE.equals(getStatus()) && !TaskStatus.IN_PROGRESS.equals(getStatus())) {
			return 0;
		}
		// With an application reset queued the total is 2. After one getNextBusCommand call index
		// is 1, so 1 command is pending.
		return getTotalCommandCount() - index;
	}

	@Override
	public int getTotalCommandCount() {
		return commands.size();
	}
	
	@Override
	public MBusCommand getNextBusCommand() {
		if (index < getTotalCommandCount() && (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus()))) {
			// The post-increment returns the current command and then advances index, so each
			// command is handed out once per run.
			return commands.get(index++);
		}
		else {
			return null;
		}
	}
}
