/*
 * Sends a single fixed user-data frame over an optical probe connection as a one-command task. The
 * constructor builds the command list, and getNextBusCommand hands the commands out in order
 * through index while the status is UNDONE or IN_PROGRESS. getPendingCommandCount derives its
 * count from the same index and status. Decoded records are not kept.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;
import com.prividex.tasks.mbus.OpticalProbeConnection;
import com.prividex.tasks.mbus.SendUserDataWithoutConScc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Supercal5SwitchToBootloader extends AbstractMBusDeviceTask implements TwoWayMBusDeviceTask {
	
	public static final Logger LOG = LoggerFactory.getLogger(Supercal5SwitchToBootloader.class);
	/**
	 * Payload of the only command built in initMBusCommands.
	 */
	private static final byte[] frame = {(byte)0x51, 01, (byte)0xff, 0x24, (byte)0xB2};
	
	private List<MBusCommand> commands;
	/**
	 * Position of the next command to hand out; this class never resets it, so the frame is handed
	 * out once per instance.
	 */
	private int index=0;
	private TaskStatus status=TaskStatus.UNDONE;
	private List<Class<? extends DeviceConnection>> supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);

	public Supercal5SwitchToBootloader() {
		super();
		supportedConnList.add(OpticalProbeConnection.class);
		initMBusCommands() ;
	}
	/**
	 * Runs from the constructor, so an overriding subclass still sees its own fields
	 * uninitialised; it replaces any earlier list.
	 */
	protected void initMBusCommands() {
		LOG.debug("init commands");
		commands=new ArrayList<MBusCommand>();
		commands.add(new SendUserDataWithoutConScc(frame, false));
	}
	
	@Override
	public String getDeviceIdentification() {
		return null;
	}

	public int getSearchOrder() {
		return 0;
	}

	public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
		return supportedConnList;
	}

	public boolean isValidDeviceIdentification(String deviceIdentification) {
		return false;
	}
	@Override
	public final TaskStatus getStatus() {
		return status;
	}

	@Override
	public List<? extends TaskWarning> getWarnings(	Map<String, DeviceOption<?>> optionsMap) {
		return null;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return null;
	}

	public String getAgent() {
		return null;
	}

	@Override
	protected Class[] getStaticRules() {
		return null;
	}
	@Override
	public void setStatus(TaskStatus status) {
		LOG.debug("Setting status to: " + status.name());
		this.status = status;
	}
	@Override
	public int getPendingCommandCount() {
		// With one command and UNDONE status this gives 1 before the frame is handed out and 0
		// after; any other status gives 0.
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
		LOG.debug("Getting next command");
		// Returns null once the list is used up or once the status has left UNDONE and
		// IN_PROGRESS.
		if(index < getTotalCommandCount() && (TaskStatus.UNDONE.equals(getStatus()) ||TaskStatus.IN_PROGRESS.equals(getStatus())))
		{
			return commands.get(index++);
		}
		return null;
		
	}
	@Override
	public RecordHashSet getMbusRecords() {
		return null;
	}
	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		// Ignores the decoded records and clears the inherited record field.
		this.mbusRecords=null;
		
	}

}
