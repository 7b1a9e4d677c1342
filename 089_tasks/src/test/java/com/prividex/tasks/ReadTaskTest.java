/*
 * Runs device tasks against a VirtualMeter through a VirtualDeviceConnectionAdapter, and wireless
 * tasks against an anonymous T1 receiver. Each test builds its own meter, fills its frames keyed
 * by application reset (-1 is the fallback set), runs the task, then checks the status, the SND_UD
 * frames the meter kept and the records read. The helpers run, receiver and records are shared by
 * the tests.
 */
package com.prividex.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscomm.DeviceIdentification;
import com.prividex.mbuscomm.session.ReadonlySession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.AbstractTaskContext;
import com.prividex.tasks.api.Cancellable;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.tasks.mbus.VirtualDeviceConnection;
import com.prividex.tasks.mbus.VirtualDeviceConnectionAdapter;
import com.prividex.tasks.mbus.VirtualDeviceConnectionExecutableResolver;
import com.prividex.tasks.sontexradio.SupercomW1LDevice;
import com.prividex.tasks.sq1.SQ1WriteRecords;
import com.prividex.tasks.supercal5.Supercal5ReadFrame;
import com.prividex.tasks.supercal7x9.Supercal7x9VerifyVolume;
import com.prividex.tasks.superlinkc.SuperlinkCReadFrame;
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

import org.junit.jupiter.api.Test;

class ReadTaskTest {

	/** Runs a task over a virtual device connection the way the virtual data connection does. */
	static void run(TwoWayMBusDeviceTask task, VirtualMeter meter) throws Exception {
		VirtualDeviceConnectionAdapter conn = new VirtualDeviceConnectionAdapter(meter);
		// Opening is required: an adapter that was never opened makes the executable end in
		// TIMEOUT, as executionOnAClosedConnectionEndsInTimeout shows.
		conn.open(null);
		new VirtualDeviceConnectionExecutableResolver().getExecutable(task, null).execute(conn, null);
	}

	@Test
	void readTasksGiveTheRecordsOfTheDeviceForTheirApplicationReset() throws Exception {
		// The 0x80 given to each read must come out as the application reset 50 80, which the test
		// expects as the first SND_UD.
		Supercal5ReadFrame sc5 = new Supercal5ReadFrame(0x80);
		sc5.initMBusCommands();
		SuperlinkCReadFrame slc = new SuperlinkCReadFrame(0x80);
		slc.initMBusCommands();
		// All three tasks must meet the same expectations; task.toString() in each assertion
		// message tells which one failed.
		for (TwoWayMBusDeviceTask task : new TwoWayMBusDeviceTask[] { sc5, slc,
				new MbusReadAllFrames(0x80, null, 1, null) }) {
			VirtualMeter meter = new VirtualMeter();
			// The fallback set has another identification and zero record bytes, so reading
			// 12345678 and 12.345 shows the meter answered from the 0x80 set, which only a reset
			// 50 80 selects.
			meter.frames.put(-1, VirtualMeter.rspUd(0x11111111, 0x4DEE, 0x0A, 0x04, 0x0C, 0x13, 0x00, 0x00, 0x00, 0x00));
			meter.frames.put(0x80, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x0A, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00));
			run(task, meter);

			assertEquals(TaskStatus.DONE, task.getStatus(), task.toString());
			assertArrayEquals(new byte[] { 0x50, (byte) 0x80 }, meter.sent.get(0), task.toString());
			// Records are flattened to key text and value text; a key seen twice keeps its last
			// value.
			Map<String, String> got = new HashMap<>();
			for (IMbusRecord r : records(task)) {
				got.put(r.getKey().toString(), r.getValueAsString());
			}
			assertEquals("12345678", got.get("IdentificationNumber-0-0-0-0"), task.toString());
			assertEquals("SON", got.get("Manufacturer-0-0-0-0"), task.toString());
			assertEquals("7", got.get("DeviceType-0-0-0-0"), task.toString());
			assertEquals(12.345, Double.parseDouble(got.get("Volume-0-0-0-0")), 1e-9, task.toString());
		}
	}

	@Test
	void readOfAllFramesGoesOnToTheFollowingFrame() throws Exception {
		Supercal5ReadFrame sc5 = new Supercal5ReadFrame();
		sc5.setReadAllFrames(true);
		sc5.initMBusCommands();
		SuperlinkCReadFrame slc = new SuperlinkCReadFrame();
		slc.setReadAllFrames(true);
		slc.initMBusCommands();
		for (TwoWayMBusDeviceTask task : new TwoWayMBusDeviceTask[] { sc5, slc }) {
			VirtualMeter meter = new VirtualMeter();
			// The queued first frame ends in 0x1F, announcing a following frame; once the queue is
			// empty the meter answers from the -1 set whatever reset was sent, as that is the only
			// key.
			meter.firstFrames.add(VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x0A, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00, 0x1F));
			meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x0A, 0x07, 0x0C, 0x78, 0x04, 0x00, 0x00, 0x51));
			run(task, meter);

			assertEquals(TaskStatus.DONE, task.getStatus(), task.toString());
			// the second frame's record: the read went on past the first frame
			Map<String, String> got = new HashMap<>();
			for (IMbusRecord r : records(task)) {
				got.put(r.getKey().toString(), r.getValueAsString());
			}
			// FabricationNumber is only in the -1 frame, so finding it shows the task asked again
			// after the 0x1F frame; the key set is printed on failure.
			assertTrue(got.containsKey("FabricationNumber-0-0-0-0"), task + " " + got.keySet());
		}
	}

	@Test
	void readAndWriteTasksRunAgainAfterUndoWork() throws Exception {
		SuperlinkCReadFrame slc = new SuperlinkCReadFrame(0x80);
		slc.initMBusCommands();
		// A read and a write each run twice against one meter, whose sent list keeps growing over
		// both runs.
		for (TwoWayMBusDeviceTask task : new TwoWayMBusDeviceTask[] { slc,
				new SQ1WriteRecords(List.of(new MbusRecord(new MbusKey("Volume-0-0-0-0"), 12.345))) }) {
			VirtualMeter meter = new VirtualMeter();
			meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x46, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00));
			run(task, meter);
			// The count of the first run is taken before undoWork; the second run must send
			// exactly as many frames again.
			int sent = meter.sent.size();
			task.undoWork();
			run(task, meter);

			assertEquals(TaskStatus.DONE, task.getStatus(), task.toString());
			assertEquals(2 * sent, meter.sent.size(), task.toString());
		}
	}

	@Test
	void readOfAnotherDeviceEndsInErrorAndStillDropsTheAccess() throws Exception {
		VirtualMeter meter = new VirtualMeter();
		meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x0A, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00));
		// The expected device string names identification 11111111 while the meter reports
		// 12345678, and the test expects that mismatch to end the read in ERROR.
		MbusReadAllFrames read = new MbusReadAllFrames(null,
				List.of(new MbusRecord(new MbusKey("AccessCodeOperator-0-0-0-0"), "12345678")), 1, "MBUS:SON:11111111:10:7");
		run(read, meter);

		assertEquals(TaskStatus.ERROR, read.getStatus());
		// Even so, three SND_UD frames go out, the second being 51 FF FF FF FF.
		assertEquals(3, meter.sent.size());
		assertArrayEquals(new byte[] { 0x51, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }, meter.sent.get(1));
	}

	@Test
	void executionOnAClosedConnectionEndsInTimeout() throws Exception {
		// Unlike run, this never opens the adapter; execute must return with TIMEOUT instead of
		// throwing.
		ExecutableTask<VirtualDeviceConnection> ex = new VirtualDeviceConnectionExecutableResolver()
				.getExecutable(new MbusReadAllFrames(), null);
		ex.execute(new VirtualDeviceConnectionAdapter(new VirtualMeter()), null);

		assertEquals(TaskStatus.TIMEOUT, ex.getStatus());
	}

	@Test
	void verifyVolumeResetsTheDeviceToAllAfterTheReadAndRunsAgainAfterUndo() throws Exception {
		Supercal7x9VerifyVolume task = new Supercal7x9VerifyVolume();
		VirtualMeter meter = new VirtualMeter();
		meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x0A, 0x04, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00));
		run(task, meter);

		assertEquals(TaskStatus.DONE, task.getStatus());
		// Only the -1 set is filled, so the meter answers whatever reset comes; the read must
		// start with 50 93 and its last SND_UD must be 50 00.
		assertArrayEquals(new byte[] { 0x50, (byte) 0x93 }, meter.sent.get(0));
		assertArrayEquals(new byte[] { 0x50, 0x00 }, meter.sent.get(meter.sent.size() - 1));
		task.undoWork();
		// After undoWork every command is pending again.
		assertEquals(task.getTotalCommandCount(), task.getPendingCommandCount());
	}

	/** The read session of a W1L device (version 0x43) takes the answer of that device. */
	@Test
	void readSessionOfAW1LDeviceAcceptsItsAnswer() throws Exception {
		VirtualMeter meter = new VirtualMeter();
		// The identification bytes below are 0x12345678 low byte first, the order rspUd writes the
		// id in, so the session is built for the meter that answers.
		meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x43, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00));
		ReadonlySession session = new ReadonlySession(new Transport(meter), new DeviceIdentification(
				new SupercomW1LDevice().getModel(), new byte[] { 0x78, 0x56, 0x34, 0x12 }));

		assertEquals(1, ((List<byte[]>) session.read(true, (byte) 0, 1, false)).size());
	}

	@Test
	void wirelessReadIsDoneOnceEveryTaskHasItsTelegram() throws Exception {
		byte[] telegram = { 0x14, 0x44, (byte) 0xEE, 0x4D, 0x78, 0x56, 0x34, 0x12, 0x0A, 0x07, 0x7A, 0x01, 0x00, 0x00, 0x00,
				0x0C, 0x13, 0x45, 0x23, 0x01, 0x00 };
		// A mutable copy is needed because the receiver removes each telegram it hands out, and
		// List.of refuses removal.
		List<byte[]> air = new ArrayList<>(List.of(telegram));
		WMBusModeT1Connection receiver = receiver(air);
		WMBusWildCardTask task = new WMBusWildCardTask();
		task.setManufacturerId("SON");
		task.undoWork();
		ExecutableTask<WMBusModeT1Connection> ex = new WMBusExecutableResolver().getExecutable(task, null);
		// listening goes on 5 s after the last task is served, well inside the timeout
		ex.setTimeout(10000);
		ex.execute(receiver, null);

		assertEquals(TaskStatus.DONE, task.getStatus());
		assertEquals(TaskStatus.DONE, ex.getStatus());
	}

	/** Listeners of a Supercal 5 read are told of each status change of the read. */
	@Test
	void readFrameTellsItsListenersOfTheStatus() throws Exception {
		Supercal5ReadFrame task = new Supercal5ReadFrame();
		task.initMBusCommands();
		List<TaskStatus> told = new ArrayList<>();
		task.addTaskListener(new TaskStatusListener() {
			public void updateStatus(TaskStatus taskStatus, String message) {
				told.add(taskStatus);
			}

			public void updateProgress(int jobsDone, int jobsCount, int percentage) {
			}
		});
		VirtualMeter meter = new VirtualMeter();
		meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x0A, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00));
		run(task, meter);

		// Exactly IN_PROGRESS then DONE, in that order and nothing more; the listener ignores
		// progress updates.
		assertEquals(List.of(TaskStatus.IN_PROGRESS, TaskStatus.DONE), told);
	}

	/** A listening run that the user cancels through its context ends as CANCELLED. */
	@Test
	void wirelessReadCancelledThroughTheContextEndsCancelled() throws Exception {
		AbstractTaskContext ctx = new AbstractTaskContext() {
			public Map<String, DeviceOption<?>> getOptions(DeviceTask task) {
				return null;
			}
		};
		// This Cancellable reports cancelled from the start, and the receiver has no telegrams, so
		// the run must end CANCELLED rather than DONE.
		ctx.setCancellable(new Cancellable() {
			public boolean isCancelled() {
				return true;
			}

			public boolean cancel() {
				return true;
			}
		});
		WMBusModeT1Connection receiver = receiver(new ArrayList<>());
		WMBusWildCardTask task = new WMBusWildCardTask();
		task.setManufacturerId("SON");
		task.undoWork();
		ExecutableTask<WMBusModeT1Connection> ex = new WMBusExecutableResolver().getExecutable(task, ctx);
		ex.setTimeout(10000);
		ex.execute(receiver, ctx);

		assertEquals(TaskStatus.CANCELLED, ex.getStatus());
	}

	/** A T1 receiver that hands out the telegrams on the air one by one, then empty reads. */
	private static WMBusModeT1Connection receiver(List<byte[]> air) {
		return new WMBusModeT1Connection() {
			public ReceiveResult receive(long timeout) {
				// Taking from the front hands out telegrams in list order; once the list is empty
				// each call returns a zero-length array with RxStatus.OK and the current time.
				return new ReceiveResult(air.isEmpty() ? new byte[0] : air.remove(0), RxStatus.OK, new Date());
			}

			// open returns the receiver itself and isOpen is always true; close and reset do
			// nothing.
			public DeviceConnection open(Properties properties) {
				return this;
			}

			public boolean isOpen() {
				return true;
			}

			public void close() {
			}

			public void reset() {
			}
		};
	}

	private static Collection<IMbusRecord> records(TwoWayMBusDeviceTask task) {
		// The two read-frame tasks keep their records as the values of a results map; any other
		// task is cast to MbusReadAllFrames, so another task type throws ClassCastException.
		if (task instanceof Supercal5ReadFrame) {
			return ((Supercal5ReadFrame) task).getResults().values();
		} else if (task instanceof SuperlinkCReadFrame) {
			return ((SuperlinkCReadFrame) task).getResults().values();
		}
		return ((MbusReadAllFrames) task).getMbusRecords();
	}
}
