/*
 * Holds the status of a scan task and passes device results on to registered listeners. A status
 * change goes through setStatus, which notifies status listeners only when the value differs; each
 * of them then gets a one-unit progress split and the new status. Decoded telegrams reach result
 * listeners only through addResult. The record, block, error and device-description methods return
 * fixed values or ignore their input.
 */
package com.prividex.tasks.wMBus;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.DeviceResultListener;
import com.prividex.tasks.api.DeviceResultProvider;
import com.prividex.tasks.api.MBusBaseTask;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WMBusScanTask implements MBusBaseTask, TaskStatusProvider, DeviceResultProvider {
	public static final int TASK_UPDATE_WINDOW_MS = 5000;
	private static final Logger LOG = LoggerFactory.getLogger(WMBusScanTask.class);
	/**
	 * Filled once in the constructor with a single connection type; getConnectionTypes hands out
	 * this same list rather than a copy.
	 */
	List<Class<? extends DeviceConnection>> supportedConnList;
	
	private TaskStatus status;
	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
	private ArrayList<DeviceResultListener> resultListeners = new ArrayList<DeviceResultListener>();
	private boolean updateStatus = false;
	private Map<String, WMBusDeviceTask> taskList = new HashMap<String, WMBusDeviceTask>();

	@Override
	public List<Class<? extends DeviceConnection>> getConnectionTypes() {
		return supportedConnList;
	}

	public WMBusScanTask() {
		supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
		supportedConnList.add(WMBusModeT1Connection.class);
	}

	@Override
	public final TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		// Status values are compared by identity, so calling again with the current status
		// notifies no one unless updateStatus is true; firing clears that flag.
		if(this.status != status || updateStatus) {
			this.status = status;
			updateStatus = false;
			fireStatusChange();
		}
	}

	private void fireStatusChange() {
		LOG.debug("Fire status change");
		// Each listener gets exactly one unit of progress: DONE gives (1,0,0), ERROR gives
		// (0,1,0), and any other status gives (0,0,1). Then it receives the status with a null
		// second argument.
		for (TaskStatusListener l : listeners) {
			if(status.equals(TaskStatus.DONE)) {
				l.updateProgress(1, 0, 0); 
			} else if(status.equals(TaskStatus.ERROR)) {
				l.updateProgress(0, 1, 0); 
			} else {
				l.updateProgress(0, 0, 1); 
			}
			l.updateStatus(status, null);
		}
		
	}

	@Override
	public final void addTaskListener(TaskStatusListener l) {
		listeners.add(l);
	}

	@Override
	public final void removeTaskListener(TaskStatusListener l) {
		listeners.remove(l);
	}

	public void addDeviceResultListener(DeviceResultListener listener) {
		resultListeners.add(listener);
	}

	public void removeDeviceResultListener(DeviceResultListener listener) {
		resultListeners.remove(listener);
	}

	@Override
	public void undoWork() {
		// Sets the field directly instead of calling setStatus, so listeners get no notification
		// of the reset.
		taskList.clear();
		status = TaskStatus.UNDONE;
	}

	@Override
	public final List<TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
		return new ArrayList<TaskWarning>();
	}

	@Override
	public final int getSearchOrder() {
		return 0;
	}

	/**
	 * Accepts every identification string, including empty ones.
	 */
	@Override
	public final boolean isValidDeviceIdentification(String deviceIdentification) {
		return true;
	}

	@Override
	public final List<Class<? extends DeviceOption<?>>> getOptionTypes() {
		return null;
	}

	@Override
	public final Class<? extends BaseDeviceTask> getOptionsSaveClass(Class<? extends DeviceOption<?>> opt) {
		return null;
	}

	/**
	 * Forwards the same frame and decoding result to each result listener in registration order,
	 * passing null as the last argument.
	 */
	public void addResult(String idStr, ReceiveResult rx, DecodingResult result) {
		LOG.info("Call listeners ");
		for(DeviceResultListener listener : resultListeners) {
			LOG.info("Call listener "+listener);
			listener.addResult(idStr, rx, result, null);
		}
	}

	@Override
	public void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
	}

	@Override
	public void setEncryptedBlocks(Map<Integer, byte[]> data, Date date) {
	}

	@Override
	public void setNonDecodedBlocks(Map<Integer, byte[]> data, Date date) {
	}

	@Override
	public final KnownDevice getKnownDevice() {
		return KnownDevice.UNKNOWN.instance;
	}

	@Override
	public final String getAgent() {
		return "";
	}


	@Override
	public Date getDateOfLastUpdate() {
		return null;
	}

	@Override
	public void addError(TaskError error) {
	}

	@Override
	public List<? extends TaskError> getErrors() {
		return new ArrayList<TaskError>();
	}
}
