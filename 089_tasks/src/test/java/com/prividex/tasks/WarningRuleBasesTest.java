/*
 * Checks which warnings the device rules raise, either by calling a rule's evaluate on one record
 * or by loading records into a read task and asking it for its warnings. The two read helpers
 * create a 323 or 531 task from its factory for serial 12345678, load the records and return the
 * message keys of the task's warnings as a set. Tests therefore compare keys, not warning objects.
 * The third helper tries a single rule on a single record with no task. The only state the tests
 * share is the ErrorFlags key constant, and each test builds its own tasks.
 */
package com.prividex.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;
import com.prividex.tasks.hca.warnings.WarningRuleHCAHandlingError;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read323TaskFactory;
import com.prividex.tasks.sontexradio.Read531TaskFactory;
import com.prividex.tasks.sontexradio.warnings.WarningRule531Electronic;
import com.prividex.tasks.sontexradio.warnings.WarningRule531Supply;
import com.prividex.tasks.sontexradio.warnings.WarningRule556Temperature;
import com.prividex.tasks.sontexradio.warnings.WarningRule739Temperature;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseAlarmCount;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseEndOfLife;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseRemoveCount;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseRtcInvalid;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseSensorFault;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseSounderFlag;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseTooMuchDust;
import com.prividex.tasks.sontexradio.warnings.WarningRuleDeviceType;
import com.prividex.tasks.sontexradio.warnings.WarningRuleStatusBatteryLow;
import com.prividex.tasks.wMBus.WMBusDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class WarningRuleBasesTest {

	/**
	 * Key of the ErrorFlags record with all four trailing fields zero. The keys built from strings
	 * below use the same form.
	 */
	private static final MbusKey ERROR_FLAGS = new MbusKey("ErrorFlags-0-0-0-0");

	/** The warnings a 323 read task gives for the records, as the task list shows them. */
	private static Set<String> warningsOf323(IMbusRecord... records) {
		// The cast is needed because setMbusRecords and getWarnings are reached through
		// MBusDeviceTask. The three nulls and the serial are passed to the factory as they stand.
		MBusDeviceTask task = (MBusDeviceTask) new Read323TaskFactory().create(KnownPrividexDevice.SUPERCOM_323.instance,
				null, null, null, 12345678L);
		task.setMbusRecords(Arrays.asList(records), null);
		// Each call gets a fresh empty options map, so no rule sees an option. Mapping to message
		// keys drops severities and descriptions, and the set merges duplicate keys.
		return task.getWarnings(new HashMap<>()).stream().map(TaskWarning::getMessageKey).collect(Collectors.toSet());
	}

	/** The warnings a 531 read task gives for its ErrorFlags. */
	private static Set<String> warningsOf531(long errorFlags) {
		// Same steps as the 323 helper, but for a 531 task with only the ErrorFlags record loaded.
		MBusDeviceTask task = (MBusDeviceTask) new Read531TaskFactory().create(KnownPrividexDevice.SUPERCAL_531.instance,
				null, null, null, 12345678L);
		task.setMbusRecords(Arrays.asList(new MbusRecord(ERROR_FLAGS, errorFlags)), null);
		return task.getWarnings(new HashMap<>()).stream().map(TaskWarning::getMessageKey).collect(Collectors.toSet());
	}

	/**
	 * Wraps the value in a record under the given key, so a rule can be tried on keys other than
	 * ErrorFlags. Returns the rule's own verdict, with no task behind it.
	 */
	private static boolean fires(MbusRecordWarningRule rule, String key, long value) {
		return rule.evaluate(new MbusRecord(new MbusKey(key), value), new HashMap<>());
	}

	/** Smoke alarm bases: each fires on its own ErrorFlags bit of a 323, and only on that one. */
	@ParameterizedTest
	@CsvSource({ WarningRuleBaseSounderFlag.KEY_STR + ",0", WarningRuleBaseSensorFault.KEY_STR + ",1",
			WarningRuleBaseTooMuchDust.KEY_STR + ",2", WarningRuleBaseEndOfLife.KEY_STR + ",3",
			WarningRuleBaseRtcInvalid.KEY_STR + ",4", WarningRuleBaseRemoveCount.KEY_STR + ",5",
			WarningRuleBaseAlarmCount.KEY_STR + ",6" })
	void smokeAlarmBaseFiresOnItsErrorFlag(String warning, int bit) {
		// The seven smoke alarm keys. Filtering by this list throws away any other warning the
		// task raises, such as a device type warning when no header record is given, so only these
		// seven are counted.
		List<String> all = Arrays.asList(WarningRuleBaseSounderFlag.KEY_STR, WarningRuleBaseSensorFault.KEY_STR,
				WarningRuleBaseTooMuchDust.KEY_STR, WarningRuleBaseEndOfLife.KEY_STR, WarningRuleBaseRtcInvalid.KEY_STR,
				WarningRuleBaseRemoveCount.KEY_STR, WarningRuleBaseAlarmCount.KEY_STR);
		// The value has only the given bit set. For example, bit 3 gives 1L << 3 = 8, which must
		// raise the end of life key and none of the other six.
		Set<String> got = warningsOf323(new MbusRecord(ERROR_FLAGS, 1L << bit));
		assertTrue(got.contains(warning), got.toString());
		// retainAll changes got in place, which is why the contains check has to run first.
		got.retainAll(all);
		assertEquals(1, got.size(), got.toString());
		// With every bit clear, none of the seven may fire, so a rule that fired on any value at
		// all would fail here.
		Set<String> quiet = warningsOf323(new MbusRecord(ERROR_FLAGS, 0L));
		quiet.retainAll(all);
		assertTrue(quiet.isEmpty(), quiet.toString());
	}

	/** Any-bit-set and the electronic base on it: any bit of the mask, on its key only. */
	@Test
	void anyBitSetFiresOnAnyBitOfItsMask() {
		// The test expects bit 9 to be in this rule's mask and bit 10 not to be. Bit 14 together
		// with bit 0 still fires, because one set bit of the mask is enough.
		WarningRule556Temperature temp = new WarningRule556Temperature();
		assertTrue(fires(temp, "ErrorFlags-0-0-0-0", 1 << 9));
		assertTrue(fires(temp, "ErrorFlags-0-0-0-0", (1 << 14) | 1));
		assertFalse(fires(temp, "ErrorFlags-0-0-0-0", 1 << 10));
		// Same bit, but under the Status key: the rule must check the record key as well as the
		// bits.
		assertFalse(fires(temp, "Status-0-0-0-0", 1 << 9));

		// 0x100 is bit 8 alone. 0x087 is 0x80 + 0x07, bits 0, 1, 2 and 7, and none of these may be
		// in this rule's mask.
		WarningRule531Electronic electronic = new WarningRule531Electronic();
		assertTrue(fires(electronic, "ErrorFlags-0-0-0-0", 0x100));
		assertFalse(fires(electronic, "ErrorFlags-0-0-0-0", 0x087));
	}

	/** One-bit rules on the Status byte: battery low is bit 2, the 739 temperature error bit 6. */
	@Test
	void statusBitRulesFireOnTheirBit() {
		// 0xFB is every bit of the byte except bit 2 (0xFF − 0x04), so a rule that tested any
		// other bit would fire on it. Likewise 0xBF is every bit except bit 6.
		assertTrue(fires(new WarningRuleStatusBatteryLow(), "Status-0-0-0-0", 0x04));
		assertFalse(fires(new WarningRuleStatusBatteryLow(), "Status-0-0-0-0", 0xFB));
		assertTrue(fires(new WarningRule739Temperature(), "Status-0-0-0-0", 0x40));
		assertFalse(fires(new WarningRule739Temperature(), "Status-0-0-0-0", 0xBF));
	}

	/** The header device type must be one of the known device's: a smoke detector for a 323. */
	@Test
	void deviceTypeFiresWhenTheHeaderNamesAnotherDevice() {
		// Two header device type records that the test names water and smoke. Only the one named
		// smoke is accepted for a 323.
		IMbusRecord water = new MbusRecord(MetadataRecord.HEADER_DEVICE_TYPE.getKey(), 0x07L);
		IMbusRecord smoke = new MbusRecord(MetadataRecord.HEADER_DEVICE_TYPE.getKey(), 0x1AL);
		// Run through a 323 task, because the rule needs the task's known device to compare
		// against.
		assertTrue(warningsOf323(water).contains(WarningRuleDeviceType.DEVICETYPE_STR_KEY));
		assertFalse(warningsOf323(smoke).contains(WarningRuleDeviceType.DEVICETYPE_STR_KEY));
		// without a task the rule has nothing to compare with
		assertFalse(new WarningRuleDeviceType().evaluate(water, new HashMap<>()));
	}

	/** A 531 supply error is bit 7 of its ErrorFlags; bit 8 is an electronic error only. */
	@Test
	void supplyErrorOf531IsItsOwnBit() {
		// 0x80 is bit 7 alone and 0x100 is bit 8 alone, so the supply rule is tested on its own
		// bit and on the bit next to it.
		assertTrue(warningsOf531(0x80).contains(WarningRule531Supply.WARNING_STR_KEY));
		assertFalse(warningsOf531(0x100).contains(WarningRule531Supply.WARNING_STR_KEY));
	}

	/** A 566 heat cost allocator heard over wM-Bus reports its handling error, Status bit 6. */
	@Test
	void handlingErrorFiresForA566HeardOverWMBus() {
		// No factory here. The type and version set on the device are what the task must map to
		// the 566 known device.
		WMBusDevice hca = new WMBusDevice();
		hca.setDeviceType(0x08);
		hca.setVersion(0x16);
		WMBusDeviceTask task = new WMBusDeviceTask();
		task.setDevice(hca);
		// 0x40 sets Status bit 6 only.
		task.setMbusRecords(Arrays.asList(new MbusRecord(new MbusKey("Status-0-0-0-0"), 0x40L)), null);
		// Checked before the warnings, so a failure here points at device recognition rather than
		// at the rule.
		assertEquals(KnownPrividexDevice.PRIVIDEX_566.instance, task.getKnownDevice());
		// anyMatch is used because other warnings may be raised as well.
		assertTrue(task.getWarnings(new HashMap<>()).stream()
				.anyMatch(w -> WarningRuleHCAHandlingError.HANDLINGERROR_STR.equals(w.getMessageKey())));
	}
}
