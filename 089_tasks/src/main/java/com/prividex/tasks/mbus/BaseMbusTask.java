package com.prividex.tasks.mbus;

import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskTimeListener;
import com.prividex.tasks.api.TaskTimeProvider;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Executes a list of device tasks one after the other. Each task delivers its bus commands,
 * which are executed on the connection until the task has no more commands, the task is
 * cancelled, an error occurs or the overall timeout has elapsed.
 */

public abstract class BaseMbusTask<T extends MBusConnection> implements ExecutableTask<T>,
		TaskStatusProvider, TaskTimeProvider {

	private final static int SHORT_SLEEP_IN_MS = 250;
	private final static int READ_TIMEOUT = 10000;
	private static final int DEFAULT_TIMEOUT = 60000;
	private static final Logger LOG = LoggerFactory.getLogger(BaseMbusTask.class);
	
	// List with our instructions
	private List<TwoWayMBusDeviceTask> taskList = new ArrayList<TwoWayMBusDeviceTask>();
	
	private long maxListeningTimeInMillis = DEFAULT_TIMEOUT;
	
	// flag that is set if the task has been cancelled
	private boolean cancelled = false;
	
	// ********** TASK STATUS RELATED **********
	
	// status of the task after completion
	private TaskStatus status = TaskStatus.UNDONE;
	
	// done counter
	private int doneCnt;
	
	// we report status on a regular basis through this listener
	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
	
	// list for time listeners
	private ArrayList<TaskTimeListener> timeListeners = new ArrayList<TaskTimeListener>();	
	
	// in case the procedure fails, we store the underlying exception here
	private Exception exception;
	
	// helper variable to remember the wildcard task count. Typically, a wildcard task can return multiple
	// device tasks
	private int wildCardTasksCount;

	/**
	 * Execute this task through all the tasklist. It also checks for
	 * cancel and timeout while iterating through the commands of each task.
	 * 
	 * @param connection The connection.
	 * @param ctx The cancel context flag used for executing the tasks.
	 */
	@Override
	public void execute(T connection, TaskContext ctx) {
		// The deadline is fixed once here, so all later timeout checks measure against the start
		// of this call and not against the start of each task.
		long startTime = System.currentTimeMillis();
		long doneTime =	startTime + maxListeningTimeInMillis;
		long remainingTime = (startTime + maxListeningTimeInMillis) - System.currentTimeMillis();

		// Tasks already marked DONE before this run are counted, so a re-executed list reports
		// progress that includes earlier work.
		doneCnt = 0;
		for (MBusDeviceTask task : taskList) {
			if (task.getStatus().equals(TaskStatus.DONE))
				doneCnt++;
		}

		LOG.info("Execution called, entering loop....");
		
		outerloop:
		for (TwoWayMBusDeviceTask task : taskList) {
			LOG.info("Executing task : " +  task);
			prepareExecution(task);
			// Cancellation through the context is only checked between tasks. The cancel() flag is
			// also checked between commands.
			if (ctx != null && ctx.getCancellable() != null && ctx.getCancellable().isCancelled()) {
				LOG.info("User canceled execution. Shut down immediatley... ");
				cancelled = true;
				fireStatusChange("Cancelling");
				break;
			}

			// A closed connection is handled exactly like an elapsed deadline. The task is passed
			// to timeOut() and the run stops before any command is sent.
			if (remainingTime <= 0 || !connection.isOpen() || doneTime <= System.currentTimeMillis() ) {
				LOG.info("Execution timed out");
				timeOut(task);
				remainingTime = 0;
				break;
			}
			
			// iterate over the commands of the task
			fireStatusChange("Start " + task.getClass().getSimpleName());
			task.setStatus(TaskStatus.IN_PROGRESS);
			MBusCommand cmd;
			// The command loop ends when the task returns null or when cancel() has set the flag.
			// A command that is already executing is never interrupted.
			while ((cmd = task.getNextBusCommand()) != null && !cancelled) {
				LOG.info("Execute subcommand : " + cmd);
				// execute single element
				fireStatusChange("Execute " + cmd.getClass().getSimpleName());
				// Any exception from a command is fatal for the whole run. The task becomes ERROR,
				// the connection is closed and fail() sets the overall status to ERROR.
				try {
					cmd.execute(connection);
				} catch (Exception e) {
					e.printStackTrace();
				
					task.setStatus(TaskStatus.ERROR);
					connection.close();
					fail(e, task);
					
					LOG.info("Exception {} with message : {}", e.getClass(), e.getMessage());
					break;
				}

				// timeout?
				if (remainingTime <= 0 || !connection.isOpen() || doneTime <= System.currentTimeMillis() ) {
					LOG.info("Execution timed out");
					timeOut(task);
					remainingTime = 0;
					break;
				}

				// The remaining time is refreshed only after a successful command. The final
				// TIMEOUT decision depends on this value, not on doneTime.
				remainingTime = (startTime + maxListeningTimeInMillis) - System.currentTimeMillis();
				fireProgress();
			}
			
			// task cancelled?
			if (cancelled) {
				task.setStatus(TaskStatus.CANCELLED);
				break outerloop;
			}
			
			// task error
			else if (TaskStatus.ERROR.equals(task.getStatus())) {
				status = TaskStatus.ERROR;
				break outerloop;
			}
			
			// did the overall procedure fail
			else if (TaskStatus.ERROR.equals(status) || !connection.isOpen()) {
				break outerloop;
			}
			
			// move to next task
			else {
				
				// Only UNDONE or IN_PROGRESS tasks are promoted to DONE. A TIMEOUT set by
				// timeOut() is kept, and the next task then stops on the deadline check.
				if (TaskStatus.UNDONE.equals(task.getStatus()) || TaskStatus.IN_PROGRESS.equals(task.getStatus())) {
					task.setStatus(TaskStatus.DONE);
					doneCnt++;
				}
				fireProgress();
				fireStatusChange(task.getClass().getSimpleName() + " executed");
				
				remainingTime = (startTime + maxListeningTimeInMillis) - System.currentTimeMillis();
				finishExecution(task);
			}
		}
		
		// Final status priority is cancelled, then timed out, then done. An ERROR status is left
		// unchanged, and in that case message stays null.
		String message = null;
		if(cancelled) { 
			status = TaskStatus.CANCELLED;
			message = " cancelled";
		}
		else if (remainingTime <= 0) {
			status = TaskStatus.TIMEOUT;
			message = " timed out";
		}
		else if (TaskStatus.UNDONE.equals(status) || TaskStatus.IN_PROGRESS.equals(status)) {
			status = TaskStatus.DONE;
			message = " executed";
		}

		fireStatusChange(this.getClass().getSimpleName() + message);
		LOG.info("Execution finished with status " + status);
	}

	/**
	 * Callback used by the execute() function when a task timed out.
	 * This default implementation marks the task as timed out and adds a timeout error.
	 * 
	 * @param task
	 *            The current task.
	 */
	protected void timeOut(TwoWayMBusDeviceTask task) {
		task.setStatus(TaskStatus.TIMEOUT);
		task.addError(new TimeoutError());
	}

	/**
	 * Callback used by the execute() function before doing a task transmission.
	 * This default implementation does nothing.
	 * 
	 * @param task
	 *            The current task.
	 */
	protected void prepareExecution(TwoWayMBusDeviceTask task) {
		
	}

	/**
	 * Callback used by the execute() function after a complete transmission.
	 * This default implementation does nothing.
	 * 
	 * @param task
	 *            The current task.
	 */
	protected void finishExecution(TwoWayMBusDeviceTask task) {
	}	
	
	// this one issues a notification without extra info
	private void fireStatusChange() {
		fireStatusChange(null);
	}
	
	private void fireStatusChange(String message) {
		for (TaskStatusListener l : listeners) {
			l.updateStatus(status, message);
		}
	}
	
	/**
	 * Progress is counted in commands, not tasks. For example, an active task with 5 commands and
	 * 2 pending adds 3 to done and 2 to pending. Every other status, such as ERROR, TIMEOUT or
	 * CANCELLED, counts all of its commands as errors.
	 */
	private void fireProgress() {
		int done = 0, error = 0, pending = 0;
		for (TwoWayMBusDeviceTask t : taskList) {
			if (TaskStatus.DONE.equals(t.getStatus())) {
				done += t.getTotalCommandCount();
			} else if (TaskStatus.UNDONE.equals(t.getStatus()) || TaskStatus.IN_PROGRESS.equals(t.getStatus())) {
				pending += t.getPendingCommandCount();
				done += t.getTotalCommandCount() - t.getPendingCommandCount();
			} else
				error += t.getTotalCommandCount();
		}
		
		for (TaskStatusListener l : listeners) {
			l.updateProgress(done, error, pending);
		}
	}
	
	private void fireTimeChange(long remainingTime) {
		for (TaskTimeListener l : timeListeners) {
			l.updateRemainingTime(remainingTime);
		}
	}
	
	// *************** public interface *****************
	public final void cancel() {
		cancelled = true;
	}
	
	// sets the timeout
	@Override
	public final void setTimeout(long timeout) {
		// The value is read only when execute() starts. Changing it during a run does not move the
		// current deadline.
		this.maxListeningTimeInMillis  = timeout;
	}
	
	/**
	 * Wildcard tasks may expand into several device tasks, so their count is added on top of the
	 * list size.
	 */
	public int getTotalTasks() {
		return taskList.size() + wildCardTasksCount;
	}
	
	public final void addTask(TwoWayMBusDeviceTask task) {
		LOG.info("Add task with idStr : " + task.getDeviceIdentification());
		taskList.add(task);
	}

	protected final Collection<TwoWayMBusDeviceTask> getTasks() {
		return taskList;
	}
	
	public final TaskStatus getStatus() {
		return status;
	}
	
	public final void addTaskListener(TaskStatusListener l) {
		listeners.add(l);
	}
	
	public final void removeTaskListener(TaskStatusListener l) {
		listeners.remove(l);
	}
	
	public final void addTaskTimeListener(TaskTimeListener l) {
		timeListeners.add(l);
	}
	
	public final void removeTaskTimeListener(TaskTimeListener l) {
		timeListeners.remove(l);
	}
	
	/**
	 * The error is recorded on the task first. Then the whole procedure is marked ERROR and
	 * listeners are notified.
	 */
	public void fail(Exception e, MBusDeviceTask task) {
		task.addError(new MbusTaskExecutionError(e));
		fail(e);
	}
	
	public void fail(Exception e) {
		setException(e);
		this.status = TaskStatus.ERROR;
		fireStatusChange("Execution failed");
	}

	private void setException(Exception e) {
		this.exception = e;
	}

	public Exception getException() {
		return exception;
	}
}
