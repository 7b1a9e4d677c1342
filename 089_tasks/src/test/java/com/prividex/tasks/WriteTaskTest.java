/*
 * Checks write tasks end to end, and checks the records a 566 parameter task builds from its
 * settings. The first test runs SQ1 and W1 write tasks against a VirtualMeter and compares what
 * each one sent with its matching encoder's output. The 566 tests create a task from its factory,
 * change one setting and read back the task's records or its encoder's raw output. Each test makes
 * its own task, so no state carries from one to the next.
 */
package com.prividex.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MeasurementPrinciple;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.YesNo;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.sontexradio.Scale;
import com.prividex.tasks.sontexradio.Write566Task;
import com.prividex.tasks.sontexradio.Write566TaskFactory;
import com.prividex.tasks.sq1.SQ1Encoder;
import com.prividex.tasks.sq1.SQ1WriteRecords;
import com.prividex.tasks.supercomw1.W1Encoder;
import com.prividex.tasks.supercomw1.W1WriteRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class WriteTaskTest {

	@Test
	void writeTasksSendTheEncodedParameters() throws Exception {
		// One volume record of 12.345. The same list feeds both the task and the reference
		// encoder, so the expected frame does not depend on how a volume is encoded.
		List<IMbusRecord> params = Arrays.asList(new MbusRecord(new MbusKey("Volume-0-0-0-0"), 12.345));
		// Each row pairs a write task with the encoder for the same device. The array is untyped,
		// so c[0] and c[1] have to be cast back.
		Object[][] cases = { { new SQ1WriteRecords(params), new SQ1Encoder() },
				{ new W1WriteRecords(params), new W1Encoder() } };
		for (Object[] c : cases) {
			TwoWayMBusDeviceTask task = (TwoWayMBusDeviceTask) c[0];
			// Expected SND_UD user data: 0x51 followed by each raw record the encoder yields,
			// joined in the order they are yielded.
			byte[] expected = { 0x51 };
			for (byte[] rec : ((Encodable) c[1]).yieldRaws(new RecordHashSet(params))) {
				expected = ByteUtils.concat(expected, rec);
			}
			// Longer than the leading byte means the encoder yielded at least one record;
			// otherwise the comparison below would pass even for an empty write.
			assertTrue(expected.length > 1, task.toString());
			VirtualMeter meter = new VirtualMeter();
			// Frame set -1 is the one VirtualMeter falls back to when no frame set is stored for
			// the current application reset, so it answers for every reset.
			meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, 0x46, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00));
			// Drives the task against the meter. Afterwards meter.sent holds the user data of each
			// SND_UD, in the order sent.
			ReadTaskTest.run(task, meter);

			assertEquals(TaskStatus.DONE, task.getStatus(), task.toString());
			// The first frame must be the application reset 50 00 and the second the parameters,
			// so a task that sent them in another order fails.
			assertArrayEquals(new byte[] { 0x50, 0x00 }, meter.sent.get(0), task.toString());
			assertArrayEquals(expected, meter.sent.get(1), task.toString());
		}
	}

	/** A 566 parameter task writes the start counting date only when its choice is not left unchanged. */
	@Test
	void write566KeepsTheStartCountingDateWhileItsChoiceIsUnchanged() {
		// The 566 tests all create the task the same way: AGENT, three nulls, serial 12345678 and
		// status UNDONE.
		Write566Task task = (Write566Task) new Write566TaskFactory().create(Write566TaskFactory.AGENT, null, null, null,
				12345678L, TaskStatus.UNDONE, null);
		// A new task has no start counting date record, so none would be written. Once the choice
		// is set to NO, the record appears with the value 2000-01-01.
		assertFalse(task.getMbusRecords().containsKey(MetadataRecord.START_COUNTING_DATE_K2.getKey()));
		task.setHasStartCountingDate(YesNo.NO);
		assertEquals("2000-01-01", task.getMbusRecords().getFirst(MetadataRecord.START_COUNTING_DATE_K2.getKey())
				.getValueAsString());
	}

	/** The measuring principle chosen in a 566 parameter task is encoded for the device. */
	@Test
	void write566SendsTheChosenMeasuringPrinciple() {
		Write566Task task = (Write566Task) new Write566TaskFactory().create(Write566TaskFactory.AGENT, null, null, null,
				12345678L, TaskStatus.UNDONE, null);
		task.setMeasuringPrinciple(MeasurementPrinciple.TWO_SENSORS);
		List<String> raws = new ArrayList<>();
		// Each raw record is turned into its Arrays.toString text, because a list of byte arrays
		// compares arrays by identity, not by content.
		task.getEncoder().yieldRaws(task.getMbusRecords()).forEach(r -> raws.add(Arrays.toString(r)));
		assertTrue(raws.contains(Arrays.toString(new byte[] { 0x01, (byte) 0xFF, (byte) 0xFF, 0x20, 0x02 })), raws.toString());
	}

	/** A 566 parameter task in product scale leaves out the Kc, Kq or cost that was left empty. */
	@Test
	void write566LeavesOutTheEmptyProductScaleValues() {
		Write566Task task = (Write566Task) new Write566TaskFactory().create(Write566TaskFactory.AGENT, null, null, null,
				12345678L, TaskStatus.UNDONE, null);
		// In product scale with only Kc set, Kc reads back as 0.500 with three decimals. Kq and
		// the cost, never set, are absent.
		task.setScale(Scale.PRODUCT);
		task.setKc(0.5);
		RecordHashSet records = task.getMbusRecords();
		assertEquals("0.500", records.getFirst(MetadataRecord.KC_K2.getKey()).getValueAsString());
		assertFalse(records.containsKey(MetadataRecord.KQ_K2.getKey()));
		assertFalse(records.containsKey(MetadataRecord.COST_PER_UNIT_K2.getKey()));
	}

	/** A radio calendar read back from a 566 that is not one of the listed choices is left unchanged. */
	@Test
	void write566LeavesAnUnlistedRadioCalendarUnchanged() {
		Write566Task task = (Write566Task) new Write566TaskFactory().create(Write566TaskFactory.AGENT, null, null, null,
				12345678L, TaskStatus.UNDONE, null);
		// A read-back radio calendar of 0 is not one of the choices, and the test expects the task
		// to then hold no radio calendar record, so the device's value is not written over.
		task.setMbusRecords(List.<IMbusRecord>of(new MbusRecord(MetadataRecord.RADIO_CALENDAR_K2.getKey(), 0L)), new Date());
		assertFalse(task.getMbusRecords().containsKey(MetadataRecord.RADIO_CALENDAR_K2.getKey()));
	}

	/** A 566 parameter task with two periods leaves out the season date that was left empty. */
	@Test
	void write566LeavesOutAnEmptySeasonDate() {
		Write566Task task = (Write566Task) new Write566TaskFactory().create(Write566TaskFactory.AGENT, null, null, null,
				12345678L, TaskStatus.UNDONE, null);
		// Two periods with only the summer start set: the summer date record must be present and
		// the winter one absent.
		task.setHasTwoPeriods(YesNo.YES);
		task.setStartSummerDate(new Date());
		RecordHashSet records = task.getMbusRecords();
		assertTrue(records.containsKey(MetadataRecord.START_DATE_SUMMER_K2.getKey()));
		assertFalse(records.containsKey(MetadataRecord.START_DATE_WINTER_K2.getKey()));
	}
}
