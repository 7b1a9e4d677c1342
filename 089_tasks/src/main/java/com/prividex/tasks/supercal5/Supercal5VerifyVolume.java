/*
 * Runs a fixed five-step M-Bus exchange that reads a meter after an application reset: the
 * application reset with the verify-volume code, a link reset, a wait, a user-data request and a
 * closing link reset. getNextBusCommand hands the steps out in order through index while the
 * status is UNDONE or IN_PROGRESS. The read-out callback stores the decoded result through
 * acceptResult, which moves the status on. undoWork rewinds index and status so the same list can
 * run again, and getResults and getMbusRecords expose the stored records.
 */
package com.prividex.tasks.supercal5;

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
import com.prividex.tasks.mbus.Delay;
import com.prividex.tasks.mbus.RequestUserData;
import com.prividex.tasks.mbus.SendApplicationReset;
import com.prividex.tasks.mbus.SendLinkReset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Supercal5VerifyVolume extends AbstractMBusDeviceTask implements TwoWayMBusDeviceTask, MBusDataSource {
	
	/**
	 * Wait, in milliseconds, of the Delay step between the link reset and the read-out.
	 */
	public static final int TASK_UPDATE_WINDOW_MS = 5000;
	private static final Logger LOG=LoggerFactory.getLogger(Supercal5VerifyVolume.class);
	private List<Class<? extends DeviceConnection>> supportedConnList;
	private TaskStatus status=TaskStatus.UNDONE;
	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
	/**
	 * Null until the read-out callback runs; getResults and getMbusRecords dereference it, so call
	 * them only after that.
	 */
	private DecodingResult readResults;
	private List<MBusCommand> commands= new ArrayList<MBusCommand>();

	private byte myAppReset=SUPERCAL_5.APP_RESET_VERIFY_VOLUME;

	private int index=0;
	
	public Supercal5VerifyVolume() {
		super();
		supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
		supportedConnList.add(MBusConnection.class);
		initMBusCommands();
	}

	public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
		return supportedConnList;
	}
	
	@Override
	public void undoWork() {
		super.undoWork();
		// The command list is kept; only the position and the status go back to the start.
		status=TaskStatus.UNDONE;
		index=0;
	}

	@Override
	public final List<TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
		return new ArrayList<TaskWarning>();
	}

	public final int getSearchOrder() {
		return 0;
	}
	@Override
	public final String toString() {
		return this.getClass().getName();
	}

	public final boolean isValidDeviceIdentification(String deviceIdentification) {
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
	 * Storing the result marks the task DONE only if no command is left, so the closing link reset
	 * is still handed out.
	 */
	protected final void acceptResult(DecodingResult result){
		LOG.debug("Got results "+result);
		this.readResults=result;
		// If the callback runs before the closing link reset is fetched, index is 4 of 5 and the
		// status becomes IN_PROGRESS.
		this.status = index < getTotalCommandCount() ? TaskStatus.IN_PROGRESS : TaskStatus.DONE;
	}
	
	public HashMap<String, IMbusRecord> getResults() {
		HashMap<String, IMbusRecord> myData = new HashMap<String, IMbusRecord>();
		// Records whose keys print as the same text overwrite each other, so the last one wins.
		for (IMbusRecord rec : readResults.getDecoded()) {
			myData.put(rec.getKey().toString(), rec);
		}
		return myData ;
	}
	
	@Override
	public RecordHashSet getMbusRecords() {
		return new RecordHashSet(readResults.getDecoded());
	}

	private final void initMBusCommands() {
		commands.add(new SendApplicationReset(myAppReset));
		commands.add(new SendLinkReset());
		commands.add(new Delay(TASK_UPDATE_WINDOW_MS));
		// Forwards the decoded answer to acceptResult on this task and always returns true.
		commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>(){
			@Override
			public Boolean accept(DecodingResult result) {
				Supercal5VerifyVolume.this.acceptResult(result);
				return true;
			}
			
		}));
		commands.add(new SendLinkReset());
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
		// For example, after three of the five steps are handed out this returns 2; once the
		// status is DONE it returns 0.
		if(TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus()))
			return getTotalCommandCount()-index;
		else return 0;
		
	}

	@Override
	public int getTotalCommandCount() {
		return commands.size();
	}

	@Override
	public MBusCommand getNextBusCommand() {
		// The index moves on only when a command is returned, so a null result leaves the position
		// unchanged.
		if(index < getTotalCommandCount() && (TaskStatus.UNDONE.equals(getStatus()) ||TaskStatus.IN_PROGRESS.equals(getStatus())))
		{
			return commands.get(index++);
		}
		return null;
		
	}

}
