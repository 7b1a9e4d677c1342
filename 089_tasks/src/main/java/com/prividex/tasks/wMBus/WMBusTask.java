/*
 * Listens on a mode T1 connection for a fixed time and decodes each received frame. Each frame
 * goes to the device task whose identification matches exactly, or else to the first wildcard task
 * that accepts it, checked in descending search order. A counter of served tasks drives progress
 * events. Once every task is counted, the remaining listening time is cut to at most five seconds.
 * setTimeout and addTask must be called before execute, and listeners registered beforehand
 * receive progress and remaining-time updates.
 */
package com.prividex.tasks.wMBus;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.decoding.MbusFrameDecoder;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskTimeListener;
import com.prividex.tasks.api.TaskTimeProvider;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WMBusTask implements ExecutableTask<WMBusModeT1Connection>, TaskStatusProvider, TaskTimeProvider {
	private static final int SHORT_SLEEP_IN_MS = 250;
	private static final int READ_TIMEOUT = 2000;
	private static final Logger LOG = LoggerFactory.getLogger(WMBusTask.class);

	/**
	 * Keyed by device identification; adding a second task with the same identification replaces
	 * the first.
	 */
	private Map<String, WMBusDeviceTask> taskList = new HashMap<String, WMBusDeviceTask>();
	// highest search order first
	private SortedMap<Integer,List<WMBusWildCardTask>> wildCardTaskList = new TreeMap<Integer,List<WMBusWildCardTask>>(new Comparator<Integer>() {
			@Override
			public int compare(Integer v1, Integer v2) {
				return -v1.compareTo(v2);
			}
		});
	
	/**
	 * Defaults to 0: with no timeout set, remainingTime is at most 0 at start, the loop never
	 * runs, the status becomes TIMEOUT and all UNDONE device tasks become ERROR.
	 */
	private long maxListeningTimeInMillis;
	private boolean cancelled = false;
	private TaskStatus status = TaskStatus.UNDONE;

	/**
	 * Recounted on each execute from tasks already DONE, then raised when a frame reaches a task
	 * that is not yet DONE.
	 */
	private int doneCnt;
	
	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
	private ArrayList<TaskTimeListener> timeListeners = new ArrayList<TaskTimeListener>();

	private Exception exception;
	/**
	 * Kept separately because wildCardTaskList holds lists, so its size counts search orders, not
	 * tasks.
	 */
	private int wildCardTasksCount;
	
	public WMBusTask() {
	}
	
	@Override
	public void execute(WMBusModeT1Connection connection, TaskContext ctx) {
		long startTime = System.currentTimeMillis();
		long doneTime = startTime + maxListeningTimeInMillis;
		long remainingTime = startTime + maxListeningTimeInMillis - System.currentTimeMillis();
		long nextReadTime = startTime;
		doneCnt = 0;
		for (WMBusDeviceTask task : taskList.values()) {
			if (task.getStatus().equals(TaskStatus.DONE)) {
				doneCnt ++;
			}
		}
		for(Map.Entry<Integer,List<WMBusWildCardTask>> e :wildCardTaskList.entrySet()) {
			for (WMBusWildCardTask wild: e.getValue()) {
				if (wild.getStatus().equals(TaskStatus.DONE)) {
					doneCnt ++;
				}
			}
		}
		for(Map.Entry<Integer,List<WMBusWildCardTask>> e :wildCardTaskList.entrySet()) {
			int ix = 1;
			for (WMBusWildCardTask wild: e.getValue()) {
				LOG.info("WildCard-"+ix++ +" : "+ wild.getSearchOrder() + " : " + wild.toString());
			}
		}
		fireStatusChange();

		LOG.info("Execution called, entering loop....");
		// doneTime starts equal to the full deadline and is pulled earlier only once all tasks are
		// counted.
		while (remainingTime > 0 && !cancelled && connection.isOpen() && doneTime > System.currentTimeMillis()) {
			if(ctx != null && ctx.getCancellable() != null && ctx.getCancellable().isCancelled()) {
				LOG.info("User canceled execution. Shut down immediatley... ");
				cancelled  = true;
				break;
			}
			// nextReadTime only moves forward after an empty PDU; until it passes, the loop sleeps
			// in 250 ms steps instead of calling receive.
			if (System.currentTimeMillis() >= nextReadTime) {
				ReceiveResult rx;
				LOG.info("Call receive");
				try {
					rx = connection.receive(READ_TIMEOUT);
				} catch (ConnectionNotAvailableExecption e) {
					// Returns straight away with ERROR, skipping the final status logic and any
					// listener notification.
					connection.close();
					status = TaskStatus.ERROR;
					return;
				}
				if(rx.getStatus().equals(RxStatus.CLOSED) ) {
					status = TaskStatus.ERROR;
					return;
				}
				if (rx.getStatus().equals(RxStatus.OK)) {
					if(rx.getPdu() != null && rx.getPdu().length != 0) {
						LOG.info("Decoding results");
						try {
							DecodingResult result = MbusFrameDecoder.decode(rx.getPdu(), ctx!=null?ctx.getKeySupplier():null);
							// Integer.MIN_VALUE means no signal strength was reported; otherwise
							// the value is appended as an extra decoded record so tasks see it
							// with the data.
							if(rx.getSignalStrengthIndBm() > Integer.MIN_VALUE) {
								result.getDecoded().add(new MbusRecord(new MbusKey("APP_RSSI-0-0-0-0",KeyOrigin.Data_link),new Integer(rx.getSignalStrengthIndBm())));
							}
							LOG.info("Was able to decode "+result.getDecoded().size()+" MbusRecords, "+ result.getEncoded().length + "encoded data and " + result.getNonDecoded().length + " encrypted data");
							for(IMbusRecord record : result.getDecoded()) {
								LOG.info(record.toString());
							}
							// Every identification variant is tried against the exact-match map,
							// and the first hit takes the frame.
							String[] idStrArray = WMBusDevice.getDeviceIdentification(result.getDecoded());
							boolean found = false;
							for (String idStr : idStrArray) {
								LOG.info("Looking for device with id: " + idStr);
								WMBusDeviceTask t = taskList.get(idStr);
								if (t != null) {
									if (! t.getStatus().equals(TaskStatus.DONE)) {
										doneCnt ++;
									}
									t.addResult(rx,result);
									fireStatusChange();
									found = true;
									break;
								}
							}
							if (!found) {
								// The wildcard pass uses the second identification form and stops
								// at the first wildcard task that accepts any variant.
								idStrArray = WMBusDevice.getDeviceIdentification(result.getDecoded(),true);
								outer:for (String idStr : idStrArray) {
									LOG.info("Looking wildcard match for device with id: " + idStr);
									for(Map.Entry<Integer,List<WMBusWildCardTask>> e :wildCardTaskList.entrySet()) {
										for (WMBusWildCardTask wild: e.getValue()) {
											LOG.info("WildCard: "+ wild);
											if (wild.isValidDeviceIdentification(idStr)) {
												LOG.info("Found wild card task, add results");
												if (! wild.getStatus().equals(TaskStatus.DONE)) {
													doneCnt ++;
												}
												wild.addResult(idStr, rx, result);
												found = true;
												break outer;
											}
										}
									}	
								}
							}
						} catch(Exception e) {
							LOG.info("Could not decode the following device telegram: \n"+ ByteUtils.toHexString(rx.getPdu(),' ') + "\n Caught the following exception:\n", e);
						}
					} else {
						// An empty OK frame postpones the next receive by READ_TIMEOUT.
						nextReadTime = System.currentTimeMillis() + READ_TIMEOUT;
					}
					
					fireStatusChange();
				}
			} else {
				try {
					Thread.sleep(SHORT_SLEEP_IN_MS);
				} catch(InterruptedException e)  {
					LOG.debug("My power nap was interrupted");
				}
			}
			remainingTime = startTime+maxListeningTimeInMillis - System.currentTimeMillis(); 
			// The doneTime check keeps this from running twice, because the capped value is always
			// below the full deadline. Example: with a 60000 ms timeout and all tasks served at
			// 10000 ms, doneTime becomes 15000; if served at 58000 ms, 63000 is capped to 59999.
			if(doneCnt >= getTotalTasks() && doneTime >= startTime+maxListeningTimeInMillis) {
				LOG.info("Set done time");
				doneTime = System.currentTimeMillis()+5000;
				if (doneTime >= startTime+maxListeningTimeInMillis) {
					doneTime =  startTime+maxListeningTimeInMillis-1;
				}
			}
			fireTimeChange(remainingTime);
		}
		// A loop that ends early with every task served is DONE; one ended by a closed connection
		// while tasks still wait leaves status unchanged.
		if(cancelled) {
			status = TaskStatus.CANCELLED;
		} else if(remainingTime <= 0) {
			// Only device tasks still UNDONE are marked ERROR; wildcard tasks keep their status.
			status = TaskStatus.TIMEOUT;
			for (Map.Entry<String, WMBusDeviceTask> e: taskList.entrySet()) {
				WMBusDeviceTask t = e.getValue();
				if (t.getStatus().equals(TaskStatus.UNDONE)) {
					t.setStatus(TaskStatus.ERROR);
				}
			}
		} else if(doneCnt >= getTotalTasks()) {
			status = TaskStatus.DONE;
		}
	}
	
	private void fireStatusChange() {
		for(TaskStatusListener l : listeners)  {
			// The pending count uses only device tasks, while doneCnt also includes wildcard
			// tasks.
			l.updateProgress(doneCnt,0,taskList.size()-doneCnt);
		}
	}
	
	private void fireTimeChange(long remainingTime) {
		for(TaskTimeListener l : timeListeners)  {
			l.updateRemainingTime(remainingTime);
		}
		
	}
	@Override
	public final void cancel() {
		// The flag is read at the top of each loop pass, so a receive already in progress finishes
		// before cancellation takes effect.
		cancelled = true;
	}
	
	@Override
	public final void setTimeout(long timeout) {
		maxListeningTimeInMillis = timeout;
	}
	
	public final void addTask(WMBusDeviceTask task) {
		LOG.info("Add task with idStr : "+task.getDeviceIdentification());
		taskList.put(task.getDeviceIdentification(),task);
	}
	
	public final void addTask(WMBusWildCardTask task) {
		LOG.info("Add wild card task with search order: "+task.getSearchOrder());
		List<WMBusWildCardTask> wildList = wildCardTaskList.get(task.getSearchOrder());
		if(wildList == null) {
			wildList = new ArrayList<WMBusWildCardTask>();
			wildCardTaskList.put(task.getSearchOrder(), wildList);
		}
		wildList.add(task);
		wildCardTasksCount++;
	}
	
	public int getTotalTasks() {
		return taskList.size() + wildCardTasksCount;
	}
	
	/**
	 * Counts device tasks in any state other than UNDONE, ERROR included; wildcard tasks are left
	 * out.
	 */
	public int getCompletedTasks() {
		int cnt = 0;
		for (Map.Entry<String, WMBusDeviceTask> t : taskList.entrySet()) {
			if (!t.getValue().getStatus().equals(TaskStatus.UNDONE)){
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Returns the live map, so changes made by callers affect later calls to execute.
	 */
	public final Map<String,WMBusDeviceTask> getTasks() {
		return taskList;
	}
	
	@Override
	public Class<WMBusModeT1Connection> getConnectionType() {
		return WMBusModeT1Connection.class;
	}
	
	@Override
	public final TaskStatus getStatus() {
		return status;
	}
	
	@Override
	public final void addTaskListener(TaskStatusListener l) {
		listeners.add(l);
	}
	
	@Override
	public final void removeTaskListener(TaskStatusListener l) {
		listeners.remove(l);
	}
	
	public final void addTaskTimeListener(TaskTimeListener l) {
		timeListeners.add(l);
	}
	
	public final void removeTaskTimeListener(TaskTimeListener l) {
		timeListeners.remove(l);
	}
	
	public void fail(Exception e) {
		setException(e);
		// The status is set directly and listeners get only a progress event, not a status update.
		status = TaskStatus.ERROR;
		fireStatusChange();
	}
	
	private void setException(Exception e) {
		this.exception = e;
	}

	public Exception getException() {
		return exception;
	}	
}
