/*
 * Reads meters over one MBSS connection, using three kinds of task: wired M-Bus reads, radio
 * (Radian) reads and wireless M-Bus listening. execute first runs the wired reads and then the
 * radio reads, one request per task at a time. Listening starts either before the radio reads
 * (when the connection can do both in parallel) or after them. It then runs on a single-thread
 * executor that pulls frames from an inner receiver, which the connection fills by pushing
 * indications into a bounded queue. Replies are decoded into M-Bus records and stored on each
 * task. The batch status, the done counter and the listening state are shared fields that execute,
 * startWMbus and shutdownWMbus read and set in that order.
 */
package com.prividex.tasks.mbss.api;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.mbsscodec.commands.req.MbssAddressedRequest;
import com.prividex.mbsscodec.commands.req.MbssWMbusDisableReq;
import com.prividex.mbsscodec.commands.req.MbssWMbusRxEnableReq;
import com.prividex.mbsscodec.commands.rsp.MbssMbusReqUd2Rsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndNkeRsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndUdRsp;
import com.prividex.mbsscodec.commands.rsp.MbssRadianReadRsp;
import com.prividex.mbsscodec.commands.rsp.MbssRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusDisableRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusRxEnableRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusRxInd;
import com.prividex.mbsscodec.devices.DeviceEntryFactory;
import com.prividex.mbsscodec.devices.slc.SlcDeviceEntry;
import com.prividex.mbsscodec.devices.slc.SlcRadianReadRequest;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.decoding.MbusFrame;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.MBusPrimaryAddressSource;
import com.prividex.tasks.api.MBusPrimaryAddressTarget;
import com.prividex.tasks.api.MbusRawTarget;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskTimeListener;
import com.prividex.tasks.api.TaskTimeProvider;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;
import com.prividex.tasks.mbss.impl.tasks.IMbssReadTask;
import com.prividex.tasks.mbus.RawFrameConsumer;
import com.prividex.tasks.sontexradio.PrividexRadioDeviceTask;
import com.prividex.tasks.wMBus.WMBusDeviceTask;
import com.prividex.tasks.wMBus.WMBusExecutableResolver;
import com.prividex.tasks.wMBus.WMBusModeT1Connection;
import com.prividex.tasks.wMBus.WMBusWildCardTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tasks are kept in three lists by transport, and execute is the only method that walks all of
 * them; the add methods only append, so tasks must be added before execute runs.
 */
public class MbssExecutableTask implements ExecutableTask<MbssConnection>, TaskStatusProvider, TaskTimeProvider {

	/**
	 * Decides whether a reply frame counts as success; executeFrame keeps resending until this
	 * returns true, and passes null when the send threw.
	 */
	interface ResultEvaluator {

		boolean evaluateResult(MbssCodecFrame result);

	}

	/**
	 * Record key for the signal strength that radio reads add, the same text as the literal used
	 * in doRead.
	 */
	private static final String RSSI_MBUS_KEY_NAME = "APP_RSSI-0-0-0-0";

	private static final int ONE_MINUTE_IN_MS = 60 * 1000;

	/**
	 * Lower bound on the final wait for the listening thread, so listening gets at least five
	 * seconds even when the reads used up the whole budget.
	 */
	private static final int MIN_WAIT_TIME_AT_END = 5 * 1000;

	private static final Logger LOG = LoggerFactory.getLogger(MbssExecutableTask.class);

	/**
	 * Turns the connection's push callbacks (receive(frame)) into the pull-style receive(timeout)
	 * that wM-Bus executables expect, buffering frames in between.
	 */
	private class WirelessMbusReceiver implements MbssConnection.MbssListener, WMBusModeT1Connection {

		/**
		 * Shared between the thread that delivers frames and the listening thread that polls them;
		 * capped at 1000 frames.
		 */
		BlockingQueue<MbssCodecFrame> rxQueue = new ArrayBlockingQueue<MbssCodecFrame>(WMBUS_RX_QUEUE_SIZE);

		private MbssConnection connection;

		private boolean isOpen;

		public WirelessMbusReceiver(MbssConnection connection) {
			this.connection = connection;
		}

		/**
		 * Drops the frame when the queue is full instead of blocking, so the delivering thread
		 * never waits on a slow consumer.
		 */
		@Override
		public void receive(MbssCodecFrame frame) {
			if (rxQueue.remainingCapacity() > 0) {
				rxQueue.add(frame);
			} else {
				LOG.debug("Input queue full for wM-bus frames, drop received frame");
			}
		}

		/**
		 * Waits up to timeout ms for one buffered frame and looks at its commands in order. A
		 * successful indication with more than 4 bytes is returned. A successful but shorter one
		 * is skipped and the next command is tried. Any other first command gives an empty OK
		 * result. An empty wait gives empty OK, and a closed receiver gives CLOSED.
		 */
		@Override
		public ReceiveResult receive(long timeout) throws ConnectionNotAvailableExecption {
			if (isOpen()) {
				try {
					MbssCodecFrame telegram = rxQueue.poll(timeout, TimeUnit.MILLISECONDS);
					if (telegram != null) {
						for (IMbssCommand rsp : telegram.getCommands()) {
							if (rsp instanceof MbssWMbusRxInd) {
								if (((MbssWMbusRxInd) rsp).getCmdResultCodeValue() == 0) {
									MbssWMbusRxInd rx = (MbssWMbusRxInd) rsp;
									int rssi = rx.getRssi();
									LOG.debug("MBus pdu is " + rx.getWmbusFrame());
									byte pdu[] = rx.getWmbusFrame();
									LOG.debug("MBus pdu is " + ByteUtils.toHexString(pdu), ' ');
									// Drops the first 4 bytes and puts the remaining length in
									// front: a 20-byte pdu gives finalPdu[0] = 16 followed by pdu
									// bytes 4 to 19.
									byte[] finalPdu = new byte[pdu.length];
									if (pdu.length > 4) {
										finalPdu[0] = (byte) (pdu.length - 4);
										System.arraycopy(pdu, 4, finalPdu, 1, pdu.length - 4);
									} else {
										continue;
									}
									return new ReceiveResult(finalPdu, RxStatus.OK, new Date(), rssi);
								}
							}
							// any other command or a failed indication yields an empty result
							return new ReceiveResult(null, RxStatus.OK, new Date());
						}
					} else {
						return new ReceiveResult(null, RxStatus.OK, new Date());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Reached after an interrupt, such as shutdownNow in shutdownWMbus, or when every
				// command of the frame was skipped.
				return new ReceiveResult(null, RxStatus.ERROR, new Date());
			} else {
				return new ReceiveResult(null, RxStatus.CLOSED, new Date());
			}
		}

		/**
		 * Registers this receiver with the connection so frames begin to arrive; params are not
		 * read. It must run before receive, which otherwise reports CLOSED.
		 */
		@Override
		public DeviceConnection open(Properties params) throws ConnectionNotAvailableExecption {
			if (connection != null) {
				connection.setReceiver(this);
				isOpen = true;
				return this;
			} else {
				throw new ConnectionNotAvailableExecption();
			}
		}

		@Override
		public boolean isOpen() {
			return isOpen;
		}

		/**
		 * Unregisters from the connection, and sets the flag so that later receive calls report
		 * CLOSED.
		 */
		@Override
		public void close() {
			if (connection != null) {
				connection.unsetReceiver(this);
			}
			isOpen = false;
		}

		/**
		 * Closes the underlying MBSS connection itself, not just this receiver's registration.
		 */
		public void reset() throws ConnectionNotAvailableExecption {
			if (connection != null) {
				connection.close();
			} else {
				throw new ConnectionNotAvailableExecption();
			}
		}

	}

	/**
	 * Batch status: it starts UNDONE, execute may set it to CANCELLED or TIMEOUT, and it is turned
	 * into DONE at the end if still UNDONE.
	 */
	private TaskStatus status = TaskStatus.UNDONE;

	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();

	private ArrayList<TaskTimeListener> timeListeners = new ArrayList<TaskTimeListener>();

	private static final int DEFAULT_WMBUS_LISTEN_TIMEOUT = 5 * ONE_MINUTE_IN_MS;

	/**
	 * Listening budget in ms. It sets the executor wait deadline, the listening executable's
	 * timeout and, plus one minute, the receive window requested from the device.
	 */
	private long maxListeningTimeInMillis = DEFAULT_WMBUS_LISTEN_TIMEOUT;

	private static final int WMBUS_RX_QUEUE_SIZE = 1000;

	/**
	 * Per-request reply timeout passed to every connection.send.
	 */
	private static final int DEFAULT_MBSS_TIMEOUT = 5 * 1000;

	private Exception exception;

	protected List<PrividexRadioDeviceTask> stxTaskList = new ArrayList<PrividexRadioDeviceTask>();

	private List<BaseDeviceTask> omsTaskList = new ArrayList<BaseDeviceTask>();

	private List<IMbssReadTask> mbssTaskList = new ArrayList<IMbssReadTask>();

	private int wildCardTasksCount;

	/**
	 * Set by cancel() or when the context reports cancellation between tasks.
	 */
	protected boolean cancelled = false;

	/**
	 * Count of finished tasks. It is seeded from radio tasks already DONE and is the value the
	 * listening Callable returns.
	 */
	protected int doneCnt;

	/**
	 * Non-null once startWMbus has run; the sequential listening start checks it so listening is
	 * not started twice.
	 */
	private WirelessMbusReceiver wMbusListener;

	/**
	 * True only when the device acknowledged the enable request; shutdownWMbus sends a disable
	 * only in that case.
	 */
	private boolean receiveEnabled;

	/**
	 * Single-thread executor running the listening task; it stays null when listening never
	 * started.
	 */
	private ExecutorService wMbusexecutor;

	private Object wMbusfuture;

	private int mbssTimeout = DEFAULT_MBSS_TIMEOUT;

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

	@Override
	public final void addTaskTimeListener(TaskTimeListener l) {
		timeListeners.add(l);
	}

	@Override
	public final void removeTaskTimeListener(TaskTimeListener l) {
		timeListeners.remove(l);
	}

	@Override
	public void execute(MbssConnection connection, TaskContext ctx) {

		long startTime = System.currentTimeMillis();
		// Deadline for the whole run. Time spent on wired and radio reads is taken from the final
		// wait, not added to it.
		long doneTime = startTime + maxListeningTimeInMillis;

		// Counts radio tasks already DONE when execute starts, so progress includes them.
		doneCnt = 0;
		for (MBusDeviceTask task : stxTaskList) {
			if (task.getStatus().equals(TaskStatus.DONE))
				doneCnt++;
		}

		// Wired reads run only when the connection reports the MBUS capability; otherwise these
		// tasks keep their status.
		if (!mbssTaskList.isEmpty() && connection.hasCapability(MbssConnection.MbssCapability.MBUS)) {
			for (IMbssReadTask task : mbssTaskList) {
				LOG.info("Executing task : " + task);
				// Cancellation is checked before each task; tasks after the break keep their
				// previous status.
				if (ctx != null && ctx.getCancellable() != null && ctx.getCancellable().isCancelled()) {
					LOG.info("User canceled execution");
					cancelled = true;
					break;
				}
				// A task left in ERROR is reset so that it is read again.
				if (task.getStatus().equals(TaskStatus.ERROR))
					task.setStatus(TaskStatus.UNDONE);
				doRead(task, connection, ctx);
				// Only a task still UNDONE is marked DONE and counted here. A read that reached
				// DONE inside doRead is not added to doneCnt, and one that ended in ERROR stays
				// so.
				if (TaskStatus.UNDONE.equals(task.getStatus())) {
					task.setStatus(TaskStatus.DONE);
					doneCnt++;
				}
				// Stops the remaining reads when the connection has closed.
				if (TaskStatus.ERROR.equals(status) || !connection.isOpen()) {
					break;
				}
				fireProgress();
			}
		}

		if (!omsTaskList.isEmpty()) {
			// With parallel capability, listening starts before the radio reads so both run at the
			// same time.
			if (connection.hasCapability(MbssConnection.MbssCapability.PARALLEL_OMS_RADIAN)) {
				startWMbus(connection, ctx);
			}
		}

		// Radio reads need the RADIAN capability.
		if (!stxTaskList.isEmpty() && connection.hasCapability(MbssConnection.MbssCapability.RADIAN)) {
			for (PrividexRadioDeviceTask task : stxTaskList) {
				LOG.info("Executing task : " + task);
				if (ctx != null && ctx.getCancellable() != null && ctx.getCancellable().isCancelled()) {
					LOG.info("User canceled execution");
					cancelled = true;
					break;
				}
				if (task.getStatus().equals(TaskStatus.ERROR))
					task.setStatus(TaskStatus.UNDONE);
				// Write tasks are not read here, yet an UNDONE one is still marked DONE and
				// counted by the step below.
				if (!(task instanceof ParametrizedWriteTask))
					doRead(task, connection, ctx);
				if (TaskStatus.UNDONE.equals(task.getStatus())) {
					task.setStatus(TaskStatus.DONE);
					doneCnt++;
				}
				if (TaskStatus.ERROR.equals(status) || !connection.isOpen()) {
					break;
				}
				fireProgress();
			}
		}

		// Sequential path: listening starts after the radio reads, only if not cancelled, not
		// started already, OMS is supported and parallel operation is not.
		if (!cancelled && wMbusListener == null && !omsTaskList.isEmpty()
				&& connection.hasCapability(MbssConnection.MbssCapability.OMS)
				&& !connection.hasCapability(MbssConnection.MbssCapability.PARALLEL_OMS_RADIAN)) {
			startWMbus(connection, ctx);
		}

		// On cancel, listening is stopped at once with no final wait.
		if (cancelled) {
			status = TaskStatus.CANCELLED;
			shutdownWMbus(connection);
		} else {
			try {
				long remainingTime = doneTime - System.currentTimeMillis();
				// Example: with a 300000 ms budget, reads taking 120000 ms leave a 180000 ms wait;
				// reads taking 298000 ms leave 2000, which is raised to 5000.
				if (remainingTime < MIN_WAIT_TIME_AT_END) {
					remainingTime = MIN_WAIT_TIME_AT_END;
				}
				LOG.info("Wait termination for {} seconds", remainingTime / 1000);
				// Without a listening executor there is nothing to wait for, and the remaining
				// time is only logged.
				if (wMbusexecutor != null) {
					// startWMbus called shutdown right after submit, so the executor terminates as
					// soon as the listening task returns; running past the wait marks the batch
					// TIMEOUT.
					if (!wMbusexecutor.awaitTermination(remainingTime, java.util.concurrent.TimeUnit.MILLISECONDS)) {
						status = TaskStatus.TIMEOUT;
					}
					shutdownWMbus(connection);
				}
			} catch (InterruptedException e) {
				LOG.info("Interrupted, cancel task");
				status = TaskStatus.CANCELLED;
				ctx.getCancellable().cancel();
				shutdownWMbus(connection);
				e.printStackTrace();
			}
		}

		// Only UNDONE becomes DONE, so CANCELLED and TIMEOUT are reported as they are.
		if (TaskStatus.UNDONE.equals(status)) {
			status = TaskStatus.DONE;
		}

		// Status listeners hear the final status once per execute.
		fireStatusChange();
		LOG.info("Execution finished with status " + status);

	}

	/**
	 * Opens the receiver before enabling reception so that indications arriving right after the
	 * enable are queued. It enables reception on the device, resolves one executable for all OMS
	 * tasks and runs it on a new single-thread executor. If enabling fails, nothing is submitted.
	 */
	public void startWMbus(MbssConnection connection, TaskContext ctx) {
		wMbusListener = new WirelessMbusReceiver(connection);
		try {
			wMbusListener.open(null);
			receiveEnabled = enableWmBus(connection);
			if (receiveEnabled) {
				WMBusExecutableResolver resolver = new WMBusExecutableResolver();
				final ExecutableTask<WMBusModeT1Connection> et = resolver
						.getExecutable(omsTaskList, ctx);
				// The listening executable gets the same budget that execute waits for.
				et.setTimeout(maxListeningTimeInMillis);
				Callable<Integer> task = new Callable<Integer>() {

					@Override
					public Integer call() throws Exception {
						LOG.debug("Start execution");
						et.execute(wMbusListener, ctx);
						// The value is taken when listening ends, so it includes reads finished in
						// parallel by then.
						return doneCnt;
					}

				};
				wMbusexecutor = Executors.newSingleThreadExecutor();
				wMbusfuture = wMbusexecutor.submit(task);
				// shutdown lets the already submitted task run but allows the executor to
				// terminate when it returns, which the awaitTermination in execute relies on.
				wMbusexecutor.shutdown();
			} else {
				LOG.error("Failed to enable wMbus receiving");
			}
		} catch (ConnectionNotAvailableExecption e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the disable request only after a confirmed enable. shutdownNow interrupts the
	 * listening thread, whose pending poll then returns an ERROR result.
	 */
	protected void shutdownWMbus(MbssConnection connection) {
		if (receiveEnabled) {
			disableWmBus(connection);
		}
		if (wMbusexecutor != null) {
			wMbusexecutor.shutdownNow();
		}
	}

	protected boolean disableWmBus(MbssConnection connection) {
		MbssWMbusDisableReq cmd = new MbssWMbusDisableReq();
		MbssCodecFrame frame = new MbssCodecFrame(cmd);
		// Success means any reply command of the disable type with result code 0.
		return executeFrame(connection, frame, new ResultEvaluator() {

			@Override
			public boolean evaluateResult(MbssCodecFrame result) {
				if (result != null) {
					for (IMbssCommand rsp : result.getCommands()) {
						if ((rsp instanceof MbssWMbusDisableRsp)) {
							if (((MbssWMbusDisableRsp) rsp).getCmdResultCodeValue() == 0) {
								return true;
							}
						}
					}
				}
				return false;
			}

		});
	}

	/**
	 * Sends the frame up to 3 times while the evaluator rejects the reply. An exception ends the
	 * retries at once, and the evaluator then sees null and returns false. Example: two rejected
	 * replies followed by an accepted one return true after three sends.
	 */
	protected boolean executeFrame(MbssConnection connection, MbssCodecFrame frame, ResultEvaluator evaluator) {
		boolean done = false;
		int remainingRetries = 3;
		while (!done && remainingRetries > 0) {
			MbssCodecFrame result = null;
			try {
				result = connection.send(frame, getMbssTimeout());
				// The retry count drops only after send returns a reply.
				remainingRetries--;
			} catch (InvalidProtocolBufferException e) {
				remainingRetries = 0;
				e.printStackTrace();
			} catch (InterruptedException e) {
				remainingRetries = 0;
				e.printStackTrace();
			}
			done = evaluator.evaluateResult(result);
		}
		return done;
	}

	public int getMbssTimeout() {
		return mbssTimeout;
	}

	public void setMbssTimeout(int timeoutInMs) {
		this.mbssTimeout = timeoutInMs;
	}

	protected boolean enableWmBus(MbssConnection connection) {
		// Asks the device to receive for the listening budget plus one minute: the default 300000
		// + 60000 ms becomes 360 s.
		MbssWMbusRxEnableReq cmd = new MbssWMbusRxEnableReq(msToSeconds(getTimeout() + ONE_MINUTE_IN_MS));
		MbssCodecFrame frame = new MbssCodecFrame(cmd, connection.getVersion());
		// Success means any reply command of the enable type with result code 0.
		return executeFrame(connection, frame, new ResultEvaluator() {

			@Override
			public boolean evaluateResult(MbssCodecFrame result) {
				if (result != null) {
					for (IMbssCommand rsp : result.getCommands()) {
						if ((rsp instanceof MbssWMbusRxEnableRsp)) {
							if (((MbssWMbusRxEnableRsp) rsp).getCmdResultCodeValue() == 0) {
								return true;
							}
						}
					}
				}
				return false;
			}

		});

	}

	/**
	 * Converts ms to whole seconds, rounding down (1999 ms gives 1). Values whose seconds would
	 * not fit in an int are clamped to Integer.MAX_VALUE; the bound is computed in long so that it
	 * does not overflow.
	 */
	private int msToSeconds(long valueInMs) {
		if (valueInMs >= Integer.MAX_VALUE * 1000L) {
			return Integer.MAX_VALUE;
		}
		return (int) (valueInMs / 1000);
	}

	protected void fireStatusChange() {
		for (TaskStatusListener l : listeners) {
			// Listeners get the batch status, with null as the second argument.
			l.updateStatus(this.status, null);
		}
	}

	/**
	 * Counts only radio tasks: DONE is done, UNDONE is pending, and any other status, such as
	 * ERROR or CANCELLED, counts as an error.
	 */
	protected void fireProgress() {
		int done = 0, error = 0, pending = 0;
		for (MBusDeviceTask t : stxTaskList) {
			if (TaskStatus.DONE.equals(t.getStatus())) {
				done++;
				continue;
			} else if (TaskStatus.UNDONE.equals(t.getStatus())) {
				pending++;
				continue;
			}
			error++;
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

	/**
	 * Only sets the flag, which execute reads after the read loops, so a read in progress and the
	 * final wait are not interrupted.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Must be set before execute, since execute and startWMbus read the budget when they start.
	 */
	@Override
	public void setTimeout(long timeout) {
		this.maxListeningTimeInMillis = timeout;
	}

	public long getTimeout() {
		return this.maxListeningTimeInMillis;
	}

	@Override
	public Class<MbssConnection> getConnectionType() {
		return MbssConnection.class;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	public final void addTask(IMbssReadTask task) {
		LOG.info("Add task with idStr : " + task.getDeviceIdentification());
		this.mbssTaskList.add(task);
	}

	/**
	 * Device tasks and wildcard tasks share the OMS list and are handed to one listening
	 * executable.
	 */
	public final void addTask(WMBusDeviceTask task) {
		LOG.info("Add task with idStr : " + task.getDeviceIdentification());
		this.omsTaskList.add(task);
	}

	public final void addTask(WMBusWildCardTask task) {
		LOG.info("Add task with search order : " + task.getSearchOrder());
		this.omsTaskList.add(task);
	}

	public final void addTask(PrividexRadioDeviceTask task) {
		LOG.info("Add task with idStr : " + task.getDeviceIdentification());
		this.stxTaskList.add(task);
	}

	public void doRead(PrividexRadioDeviceTask task, MbssConnection connection, TaskContext ctx) {
		new CodecA().code(String.valueOf(task.getDevice().getRadioAddress()), 4);
		try {
			// One request per application reset value; getFrames() is indexed with the same ix and
			// so needs at least as many entries, or the exception path marks the task ERROR.
			for (int ix = 0; ix < task.getApplicationReset().length; ix++) {
				LOG.info("Call read with app reset " + task.getApplicationReset()[ix]);
				SlcRadianReadRequest request = createRadianReadCommand(task, task.getApplicationReset()[ix],
						task.getFrames()[ix]);
				MbssCodecFrame frame = new MbssCodecFrame(request);
				MbssCodecFrame result = connection.send(frame, getMbssTimeout());
				MbusFrame mbusFrame;
				// Every reply command is checked; an unexpected one marks the task ERROR, but
				// later commands are still processed.
				for (IMbssCommand rsp : result.getCommands()) {
					if (rsp instanceof MbssRadianReadRsp) {
						Collection<IMbusRecord> records = new ArrayList<IMbusRecord>();
						Map<Integer, byte[]> encryptedBlocks = new HashMap<Integer, byte[]>();
						Map<Integer, byte[]> encodedBlocks = new HashMap<Integer, byte[]>();
						MbssRadianReadRsp radian_rsp = (MbssRadianReadRsp) rsp;
						if (MbssRsp.CmdRspStatus.SUCCESS.equals(radian_rsp.getCmdResultCode())) {
							for (byte[] frameData : radian_rsp.getMbusFrames()) {
								// A new decoder is used for each frame, with the context's key
								// supplier when a context is given.
								mbusFrame = (ctx == null) ? new MbusFrame() : new MbusFrame(ctx.getKeySupplier());
								LOG.debug("MBus pdu is {}", ByteUtils.toHexString(frameData, ' '));
								// Strips the long-frame header and trailer so the decoder gets
								// only the frame body.
								byte[] finalPdu = removeLen(frameData);
								LOG.debug("Final MBus pdu is {}", ByteUtils.toHexString(finalPdu, ' '));
								DecodingResult decodingResult = mbusFrame.yieldResult(finalPdu);
								for (IMbusRecord record : decodingResult.getDecoded()) {
									LOG.info("Decoded record: {} ", record);
									records.add(record);
									// Device type and version found in the data update the task's
									// device.
									if ("DeviceType-0-0-0-0".equals(record.getKey())) {
										task.getDevice().setDeviceType(record.getValueAsInteger());
									} else if ("Version-0-0-0-0".equals(record.getKey())) {
										task.getDevice().setVersion(record.getValueAsInteger());
									}
								}
								// Raw frame consumers get each body tagged with its application
								// reset value; raw targets get the body alone.
								if (task instanceof RawFrameConsumer) {
									((RawFrameConsumer) task).addRawFrameData(task.getApplicationReset()[ix], finalPdu);
								} else if (task instanceof MbusRawTarget) {
									((MbusRawTarget) task).addRawResults(finalPdu);
								}
								// Blocks are keyed by the frame's header access number, so a later
								// frame with the same number replaces the earlier block.
								RecordHashSet recordHashSet = new RecordHashSet(decodingResult.getDecoded());
								IMbusRecord accessNumberRecord = recordHashSet
										.getFirst(MetadataRecord.HEADER_ACCESS_NUMBER.getKey());
								if (decodingResult.getNonDecoded().length != 0) {
									encryptedBlocks.put((int) accessNumberRecord.getValueAsLong(),
											decodingResult.getNonDecoded());
								}
								if (decodingResult.getEncoded().length != 0) {
									encodedBlocks.put((int) accessNumberRecord.getValueAsLong(),
											decodingResult.getEncoded());
								}
							}
							// Signal strength is added only for frame version above 1, only when
							// some record was decoded, and only when the reply carries a value
							// other than Integer.MIN_VALUE.
							if (result.getVersion() > 1 && records.size() > 0
									&& radian_rsp.getRssi() > Integer.MIN_VALUE) {
								records.add(new MbusRecord(new MbusKey("APP_RSSI-0-0-0-0", KeyOrigin.Data_link),
										radian_rsp.getRssi()));
							}
							// Results are stored once per application reset, after all frames of
							// that reply are decoded.
							task.setMbusRecords(records, null);
							task.setEncryptedBlocks(encryptedBlocks, null);
							task.setNonDecodedBlocks(encodedBlocks, new Date());
						} else {
							LOG.debug("Received non zero result code " + radian_rsp.getCmdResultCodeValue());
							task.setStatus(TaskStatus.ERROR);
							task.addError(new MbssRemoteError(radian_rsp.getCmdResultCodeValue()));
						}
					} else {
						LOG.debug(
								"Received unexpected command as responce to radian read request: {}, result code {}",
								rsp, rsp instanceof MbssRsp ? ((MbssRsp) rsp).getCmdResultCodeValue() : "---");
						task.setStatus(TaskStatus.ERROR);
					}
				}
			}
		} catch (Exception e) {
			task.setStatus(TaskStatus.ERROR);
			e.printStackTrace();
			LOG.error("Unexpected error", e);
			fail(e);
		}
	}

	public void doRead(IMbssReadTask task, MbssConnection connection, TaskContext ctx) {
		LOG.info("Call simple mbss read");
		List<IMbssCommand> cmdList = task.getMbssMbusCommands();
		// The task's primary address is copied into every addressed command and, when the
		// connection accepts one, into the connection as well.
		if (task instanceof MBusPrimaryAddressSource) {
			for (IMbssCommand cmd : cmdList) {
				if (cmd instanceof MbssAddressedRequest) {
					((MbssAddressedRequest) cmd).setAddress(((MBusPrimaryAddressSource) task).getPrimaryAddress());
				}
			}
			if (connection instanceof MBusPrimaryAddressTarget) {
				((MBusPrimaryAddressTarget) connection)
						.setPrimaryAddress(((MBusPrimaryAddressSource) task).getPrimaryAddress());
			}
		}
		// A connection version of 0 or below is sent as version 2.
		MbssCodecFrame frame = new MbssCodecFrame(cmdList, connection.getVersion() > 0 ? connection.getVersion() : 2);
		try {
			MbssCodecFrame result = connection.send(frame, getMbssTimeout());
			MbusFrame mbusFrame;
			for (IMbssCommand rsp : result.getCommands()) {
				// The data reply is decoded like a radio reply, but success marks the task DONE
				// here directly.
				if (rsp instanceof MbssMbusReqUd2Rsp) {
					Collection<IMbusRecord> records = new ArrayList<IMbusRecord>();
					Map<Integer, byte[]> encryptedBlocks = new HashMap<Integer, byte[]>();
					Map<Integer, byte[]> encodedBlocks = new HashMap<Integer, byte[]>();
					MbssMbusReqUd2Rsp reqUd2_rsp = (MbssMbusReqUd2Rsp) rsp;
					if (MbssRsp.CmdRspStatus.SUCCESS.equals(reqUd2_rsp.getCmdResultCode())) {
						for (byte[] frameData : reqUd2_rsp.getMbusFrames()) {
							mbusFrame = (ctx == null) ? new MbusFrame() : new MbusFrame(ctx.getKeySupplier());
							LOG.debug("MBus pdu is {}", ByteUtils.toHexString(frameData, ' '));
							int start = 0;

							byte[] finalPdu = removeLen(frameData);
							DecodingResult decodingResult = mbusFrame.yieldResult(finalPdu);
							for (IMbusRecord record : decodingResult.getDecoded()) {
								LOG.info("Decoded record: " + record);
								records.add(record);
								if ("DeviceType-0-0-0-0".equals(record.getKey())) {
									task.getDevice().setDeviceType(record.getValueAsInteger());
								} else if ("Version-0-0-0-0".equals(record.getKey())) {
									task.getDevice().setVersion(record.getValueAsInteger());
								}
							}
							RecordHashSet recordHashSet = new RecordHashSet(decodingResult.getDecoded());
							IMbusRecord accessNumberRecord = recordHashSet
									.getFirst(MetadataRecord.HEADER_ACCESS_NUMBER.getKey());
							if (decodingResult.getNonDecoded().length != 0) {
								encryptedBlocks.put((int) accessNumberRecord.getValueAsLong(),
										decodingResult.getNonDecoded());
							}
							if (decodingResult.getEncoded().length != 0) {
								encodedBlocks.put((int) accessNumberRecord.getValueAsLong(),
										decodingResult.getEncoded());
							}
						}
						task.setMbusRecords(records, null);
						task.setEncryptedBlocks(encryptedBlocks, null);
						task.setNonDecodedBlocks(encodedBlocks, new Date());
						task.setStatus(TaskStatus.DONE);
					} else {
						LOG.debug("Received non zero result code " + reqUd2_rsp.getCmdResultCodeValue());
						task.setStatus(TaskStatus.ERROR);
						task.addError(new MbssRemoteError(reqUd2_rsp.getCmdResultCodeValue()));
					}
				} else if (rsp instanceof MbssMbusSndUdRsp || rsp instanceof MbssMbusSndNkeRsp) {
					// replies to requests sent by the task itself are ignored
				} else {
					LOG.debug("Received unexpected command as responce to radian read request: {}, result code {}",
							rsp, rsp instanceof MbssRsp ? ((MbssRsp) rsp).getCmdResultCodeValue() : "---");
					// Any other reply marks the task ERROR; a later command in the same reply can
					// still change the status.
					task.setStatus(TaskStatus.ERROR);
				}
			}
		} catch (InvalidProtocolBufferException e) {
			task.setStatus(TaskStatus.ERROR);
			e.printStackTrace();
		} catch (InterruptedException e) {
			task.setStatus(TaskStatus.ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Recognises a long frame (0x68, L, L, 0x68) and drops its 4-byte header. A trailing 0x16 also
	 * drops the checksum and stop byte. Example: 68 05 05 68, five body bytes, checksum and 16
	 * make 11 bytes, which gives a 5-byte body equal to L. A frame without this header is copied
	 * whole, with or without an end mark.
	 */
	private byte[] removeLen(byte[] frameData) {
		boolean hasLength = false;
		boolean hasEndMark = false;
		int length = 0;
		if (frameData.length > 4
				&& frameData[0] == 0x68 && frameData[3] == 0x68
				&& frameData[1] == frameData[2]
		) {
			hasLength = true;
			length = (frameData[1] & 0xFF);
		}
		if (frameData.length > 2 && frameData[frameData.length - 1] == 0x16) {
			hasEndMark = true;
		}

		int finalPduLen = hasLength ? frameData.length - (hasEndMark ? 6 : 4) : frameData.length;

		// A length mismatch is only logged; the body is still cut by the computed length.
		if (hasLength && length != finalPduLen) {
			LOG.warn("Mismatch in frame legth : header has {} but the interpreted length is {}", length, finalPduLen);
		}

		byte[] finalPdu = new byte[finalPduLen];
		System.arraycopy(frameData, hasLength ? 4 : 0, finalPdu, 0, finalPduLen);
		return finalPdu;
	}

	/**
	 * The application reset and frame count are narrowed to bytes and the radio address to an int
	 * for the device entry.
	 */
	private SlcRadianReadRequest createRadianReadCommand(PrividexRadioDeviceTask task, int appReset, int frames) {
		SlcDeviceEntry devEntry = DeviceEntryFactory.forType(SlcDeviceEntry.class).getDeviceEntry(
				task.getKnownDevice(), (int) task.getDevice().getRadioAddress(), (byte) appReset, (byte) frames);
		return new SlcRadianReadRequest(devEntry);
	}

	private void fail(Exception e) {
	}
}
