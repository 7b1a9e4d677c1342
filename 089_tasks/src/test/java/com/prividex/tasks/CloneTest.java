/*
 * Checks that cloning between two different device models fails. The two reads differ only in the
 * header version byte, and that byte decides which device each record set belongs to. The clone
 * must end in ERROR with an IncompatibleDevicesError naming both devices.
 */
package com.prividex.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.errors.IncompatibleDevicesError;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.sq1.SQ1Clone;
import com.prividex.tasks.supercomw1.SupercomW1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class CloneTest {

	private static Collection<IMbusRecord> read(int version) throws Exception {
		VirtualMeter meter = new VirtualMeter();
		// Header id 0x12345678, manufacturer 0x4DEE and medium 0x07, then a volume record and a
		// second BCD record with VIF 0x78 holding 12345678.
		meter.frames.put(-1, VirtualMeter.rspUd(0x12345678, 0x4DEE, version, 0x07, 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00,
				0x0C, 0x78, 0x78, 0x56, 0x34, 0x12));
		MbusReadAllFrames read = new MbusReadAllFrames(0, null, 1, null);
		ReadTaskTest.run(read, meter);
		return new ArrayList<>(read.getMbusRecords());
	}

	@Test
	void cloneOfASuperaqua1ToASupercomW1EndsInIncompatibleDevices() throws Exception {
		// Touching the singletons loads and initializes both device classes before the reads.
		SQ1.instance.getClass();
		SupercomW1.instance.getClass();
		Collection<IMbusRecord> source = read(0x46);
		Collection<IMbusRecord> target = read(0x20);

		SQ1Clone clone = new SQ1Clone(source, target);

		assertEquals(TaskStatus.ERROR, clone.getStatus());
		List<TaskError> errors = clone.getErrors();
		IncompatibleDevicesError err = (IncompatibleDevicesError) errors.stream()
				.filter(e -> e instanceof IncompatibleDevicesError).findFirst().orElse(null);
		assertTrue(err != null, errors.toString());
		assertSame(SQ1.instance, err.getOldDevice());
		assertSame(SupercomW1.instance, err.getNewDevice());
	}
}
