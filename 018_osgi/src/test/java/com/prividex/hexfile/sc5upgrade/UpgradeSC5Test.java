/*
 * Tests UpgradeSC5 against an in-memory serial device that keeps every frame written to it and
 * queues a five-byte reply for each one. A test can then check both the frames that were sent and
 * how the upgrade reacts to a good or damaged answer. One device instance keeps adding to its
 * request list across calls, so counts accumulate: the bootloader check and each flashed block add
 * one entry each. Hex text is fed in through an in-memory US-ASCII stream, and readHexFile is also
 * called directly to check how long runs of records are cut into blocks.
 */
package com.prividex.hexfile.sc5upgrade;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.bootloader.lib.comm.protocol.BootloaderCommCommands;
import com.prividex.bootloader.utils.Utils;
import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.Databit;
import com.prividex.libserial.api.Parity;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.libserial.api.Stopbit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The firmware upgrade's flashing step: the Intel HEX file is read and its data sent to the
 * bootloader, block by block, over the serial port.
 */
class UpgradeSC5Test {

	/** 4 bytes at 0x0800_0000 and 2 bytes at 0x0800_0100, then the end of file. */
	private static final String HEX = ":020000040800F2\n"
			+ ":0400000001020304F2\n"
			+ ":02010000AABB98\n"
			+ ":00000001FF\n";

	/** A bootloader on a serial line: keeps each request and answers it (command echoed, status 0). */
	static final class Bootloader implements PhysicalSerial {
		/**
		 * Every frame written, cloned so the assertions see the bytes as they were at write time.
		 */
		final List<byte[]> requests = new ArrayList<>();
		/**
		 * Reply bytes waiting to be read: each write appends one reply, and each read drains all
		 * of them.
		 */
		final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		/**
		 * When set, every reply's checksum is one too high, so the caller should reject each
		 * answer.
		 */
		boolean badChecksum;

		@Override
		public void write(byte[] in) {
			requests.add(in.clone());
			// The reply is five bytes: the leading bytes 5 and 0, the request's command byte from
			// index 2 echoed back, a zero status, and a checksum slot that is filled next.
			byte[] answer = { 5, 0, in[2], 0, 0 };
			answer[4] = (byte) (Utils.CalculateChecksum(answer) + (badChecksum ? 1 : 0));
			pending.writeBytes(answer);
		}

		@Override
		public byte[] readAvailable(int size) {
			// Returns everything queued whatever size is asked for, then empties the queue, so
			// each reply is read only once.
			byte[] all = pending.toByteArray();
			pending.reset();
			return all;
		}

		@Override
		public byte[] read(int size) {
			return readAvailable(size);
		}

		@Override
		public void configure(Baudrate b, Databit d, Stopbit s, Parity p) {
		}

		@Override
		public String getName() {
			return "test";
		}

		@Override
		public void open() {
		}

		@Override
		public void close() {
		}

		@Override
		public boolean isOpen() {
			return true;
		}
	}

	private static ByteArrayInputStream file(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	void hexFileIsWrittenBlockByBlockAndTheLastBlockRestartsTheDevice() {
		Bootloader device = new Bootloader();
		UpgradeSC5 upgrade = new UpgradeSC5(device);

		// The bootloader check sends one frame, which becomes request 0; the two blocks follow at
		// indices 1 and 2.
		assertTrue(upgrade.isBootloaderOn());
		assertTrue(upgrade.upgradeFullFirmware(file(HEX), device));

		BootloaderCommCommands frames = new BootloaderCommCommands();
		assertEquals(3, device.requests.size());
		// Addresses go out as four bytes, least significant first: 0x0800_0000 becomes {0,0,0,8}
		// and 0x0800_0100 becomes {0,1,0,8}. Only the last block uses the restart frame.
		assertArrayEquals(frames.WriteBytes(new byte[] { 0, 0, 0, 8 }, new byte[] { 1, 2, 3, 4 }), device.requests.get(1));
		assertArrayEquals(frames.WriteBytesRestart(new byte[] { 0, 1, 0, 8 }, new byte[] { (byte) 0xAA, (byte) 0xBB }),
				device.requests.get(2));
		// length, command and checksum as the bootloader reads them
		byte[] first = device.requests.get(1);
		// The frame's first two bytes give its total length, byte 2 holds the command (1 for a
		// block write), and the last byte is the checksum of all the bytes before it.
		assertEquals(first.length, Utils.CalculateResponseLength(Arrays.copyOf(first, 2)));
		assertEquals(1, first[2]);
		assertEquals(Utils.CalculateChecksum(Arrays.copyOf(first, first.length - 1)), first[first.length - 1]);
	}

	@Test
	void longRunsAreSplitIntoBlocks() throws Exception {
		StringBuilder hex = new StringBuilder();
		// Ten records of 0x20 bytes at addresses 0x000 to 0x120 make one unbroken run of 320
		// bytes.
		for (int a = 0; a < 0x140; a += 0x20) {
			StringBuilder rec = new StringBuilder(String.format("20%04X00", a));
			for (int i = 0; i < 0x20; i++) {
				// Each data byte is the low byte of its own address, so a block's first byte shows
				// where the block starts: the second block begins at 128, which is 0x80.
				rec.append(String.format("%02X", (a + i) & 0xFF));
			}
			byte[] bytes = Utils.fromHexString(rec.toString(), ' ');
			// The record checksum is Utils.CalculateChecksum over the record's bytes, negated and
			// masked to one byte.
			hex.append(':').append(rec).append(String.format("%02X", -Utils.CalculateChecksum(bytes) & 0xFF)).append('\n');
		}
		hex.append(":00000001FF\n");
		List<UpgradeSC5.Block> blocks = UpgradeSC5.readHexFile(file(hex.toString()));
		// The run is cut into blocks of at most 128 bytes: 320 = 128 + 128 + 64.
		assertEquals(List.of(0L, 128L, 256L), blocks.stream().map(b -> b.address).toList());
		assertEquals(List.of(128, 128, 64), blocks.stream().map(b -> b.data.length).toList());
		assertEquals((byte) 0x80, blocks.get(1).data[0]);
	}

	@Test
	void damagedFileOrAnswerStopsTheUpgrade() {
		Bootloader device = new Bootloader();
		UpgradeSC5 upgrade = new UpgradeSC5(device);
		// record checksum wrong: nothing is sent
		assertFalse(upgrade.upgradeFullFirmware(file(HEX.replace("F2\n:02", "F3\n:02")), device));
		// no end of file record
		assertFalse(upgrade.upgradeFullFirmware(file(":0400000001020304F6\n"), device));
		// Neither bad file caused a single frame to be sent, so both faults are caught before the
		// first block goes out.
		assertEquals(0, device.requests.size());

		device.badChecksum = true;
		// With every reply's checksum wrong, the check fails and the upgrade stops after its first
		// block frame, which leaves two requests in all.
		assertFalse(upgrade.isBootloaderOn());
		assertFalse(upgrade.upgradeFullFirmware(file(HEX), device));
		assertEquals(2, device.requests.size());
	}
}
