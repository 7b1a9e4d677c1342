/*
 * Flashes firmware from an Intel HEX file. readHexFile checks every record and builds an
 * address-sorted byte image, then cuts it into contiguous blocks. upgradeFullFirmware sends the
 * blocks in address order, each through exchange, which writes the request and validates the
 * answer that readResponse collects. The first refused block ends the upgrade with false, and the
 * blocks before it stay written.
 */
package com.prividex.hexfile.sc5upgrade;

import com.prividex.bootloader.lib.comm.protocol.BootloaderCommCommands;
import com.prividex.bootloader.utils.Utils;
import com.prividex.libserial.api.PhysicalException;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.upgrade.api.FirmwareUpgrade;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a Supercal 5 firmware, given as an Intel HEX file, to the device's bootloader over a
 * serial port. The data of the file is sent in blocks with the bootloader's write command; the
 * last block goes with the write-and-restart command so the device starts the new firmware.
 * <p>
 * Frames are built by {@link BootloaderCommCommands}: two length bytes (LSB first, counting the
 * whole frame), the command, a 4-byte address (LSB first), the data or size and a checksum (sum
 * of all bytes before it). The bootloader answers each request with a frame of the same shape
 * (length, echoed command, payload, checksum).
 */
public class UpgradeSC5 implements FirmwareUpgrade {

	private static final Logger LOG = LoggerFactory.getLogger(UpgradeSC5.class);

	/** Largest data block sent in one write command. */
	static final int BLOCK_SIZE = 128;
	/**
	 * Time allowed for one whole answer, counted once from the start of reading and not renewed
	 * when bytes arrive.
	 */
	private static final int RESPONSE_TIMEOUT_MS = 2000;

	/**
	 * Intel HEX record types that are handled; any other type is skipped.
	 */
	private static final int REC_DATA = 0x00;
	private static final int REC_EOF = 0x01;
	private static final int REC_EXT_SEGMENT = 0x02;
	private static final int REC_EXT_LINEAR = 0x04;

	private final BootloaderCommCommands commands = new BootloaderCommCommands();
	private PhysicalSerial serial;

	public UpgradeSC5(PhysicalSerial serial) {
		this.serial = serial;
	}

	public void setSerialPort(PhysicalSerial serial) {
		this.serial = serial;
	}

	/**
	 * Asks the bootloader for one byte at address 0; only a running bootloader gives a valid
	 * answer.
	 */
	public boolean isBootloaderOn() {
		byte[] request = commands.ReadBytes(Utils.IntToBytes(0, true), Utils.ShortToBytes((short) 1, true));
		return exchange(serial, request);
	}

	@Override
	public boolean upgradeFullFirmware(InputStream packetStream, PhysicalSerial physicalSerial) {
		List<Block> blocks;
		try {
			blocks = readHexFile(packetStream);
		} catch (IOException | RuntimeException e) {
			LOG.error("Cannot read firmware file: {}", e.getMessage());
			return false;
		}
		if (blocks.isEmpty()) {
			LOG.error("Firmware file holds no data");
			return false;
		}
		for (int i = 0; i < blocks.size(); i++) {
			Block block = blocks.get(i);
			// The cast keeps the low 32 bits, which is all readHexFile ever produces, so addresses
			// above 0x7FFFFFFF still give their unsigned bytes.
			byte[] address = Utils.IntToBytes((int) block.address, true);
			// Only the last block, the highest address, carries the restart, so the device starts
			// once everything is written.
			byte[] request = i == blocks.size() - 1 ? commands.WriteBytesRestart(address, block.data)
					: commands.WriteBytes(address, block.data);
			// Uses the port passed in, not the field that isBootloaderOn uses.
			if (!exchange(physicalSerial, request)) {
				LOG.error("Bootloader refused block at 0x{}", Long.toHexString(block.address));
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads an Intel HEX stream into blocks of contiguous data of at most BLOCK_SIZE bytes, in
	 * address order. A record with a wrong checksum or format makes the whole file invalid.
	 */
	static List<Block> readHexFile(InputStream in) throws IOException {
		// Byte image keyed by absolute address; a later data record for the same address
		// overwrites the earlier byte.
		TreeMap<Long, Byte> image = new TreeMap<>();
		long base = 0;
		boolean eof = false;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
		String line;
		while (!eof && (line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			// The shortest record is a colon and ten hex digits for length, two address bytes,
			// type and checksum; the digits after the colon must come in pairs.
			if (line.charAt(0) != ':' || line.length() < 11 || (line.length() - 1) % 2 != 0) {
				throw new IOException("Not an Intel HEX record: " + line);
			}
			byte[] rec = Utils.fromHexString(line.substring(1), ' ');
			int len = rec[0] & 0xFF;
			// The length byte counts data only, so a record with 16 data bytes has 21 bytes in
			// all.
			if (rec.length != len + 5) {
				throw new IOException("Wrong record length: " + line);
			}
			if (Utils.CalculateChecksum(rec) != 0) {
				throw new IOException("Wrong record checksum: " + line);
			}
			// The offset is big-endian, unlike the addresses in bootloader frames.
			int offset = ((rec[1] & 0xFF) << 8) | (rec[2] & 0xFF);
			int type = rec[3] & 0xFF;
			switch (type) {
			case REC_DATA:
				for (int i = 0; i < len; i++) {
					image.put(base + offset + i, rec[4 + i]);
				}
				break;
			case REC_EOF:
				eof = true;
				break;
			case REC_EXT_SEGMENT:
				// A segment base is the value times 16; for example, 0x1000 gives 0x10000.
				base = (((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF)) * 16L;
				break;
			case REC_EXT_LINEAR:
				// The shift happens in int, so 0x8000 gives the negative 0x80000000, and the mask
				// turns it back into the unsigned 2147483648.
				base = (((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF)) << 16 & 0xFFFFFFFFL;
				break;
			default:
				// Start address records do not carry data for the flash.
				break;
			}
		}
		// A file without the end record is rejected even if its data is complete; lines after the
		// end record are never read.
		if (!eof) {
			throw new IOException("Missing end of file record");
		}

		List<Block> blocks = new ArrayList<>();
		ByteArrayOutputStream current = new ByteArrayOutputStream();
		long start = -1;
		long next = -1;
		for (Map.Entry<Long, Byte> e : image.entrySet()) {
			// next starts at -1, which no address equals, so the first byte opens a block; after
			// that, a gap or a full block opens the next one. For example, 300 bytes from 0x1000
			// give blocks of 128, 128 and 44 bytes at 0x1000, 0x1080 and 0x1100.
			if (e.getKey() != next || current.size() == BLOCK_SIZE) {
				if (current.size() > 0) {
					blocks.add(new Block(start, current.toByteArray()));
				}
				current.reset();
				start = e.getKey();
			}
			current.write(e.getValue());
			next = e.getKey() + 1;
		}
		if (current.size() > 0) {
			blocks.add(new Block(start, current.toByteArray()));
		}
		return blocks;
	}

	/**
	 * Sends one request and checks the answer: complete, with a correct checksum and the request's
	 * command echoed.
	 */
	private boolean exchange(PhysicalSerial port, byte[] request) {
		try {
			port.write(request);
			byte[] response = readResponse(port);
			if (response == null) {
				LOG.debug("No complete answer from bootloader");
				return false;
			}
			int len = response.length;
			// The received checksum is set aside and its slot zeroed, so recomputing over the
			// whole frame covers just the bytes before it, as when a frame is built.
			byte cs = response[len - 1];
			response[len - 1] = 0;
			// Index 2 is the command byte after the two length bytes; readResponse returns only
			// frames of at least four bytes, so this byte and the checksum always exist.
			return Utils.CalculateChecksum(response) == cs && response[2] == request[2];
		} catch (PhysicalException e) {
			LOG.debug("Serial error: {}", e.getMessage());
			return false;
		}
	}

	/**
	 * Collects the bytes of one answer: first the two length bytes, then the rest of the frame.
	 * Returns null when the answer is too short or does not arrive in time.
	 */
	private byte[] readResponse(PhysicalSerial port) throws PhysicalException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long deadline = System.currentTimeMillis() + RESPONSE_TIMEOUT_MS;
		int len = -1;
		while (len < 0 || out.size() < len) {
			// Asks first for just the two length bytes, then for exactly what is still missing.
			byte[] got = port.readAvailable(len < 0 ? 2 : len - out.size());
			if (got.length > 0) {
				out.write(got, 0, got.length);
				if (len < 0 && out.size() >= 2) {
					// The length counts the whole frame, so fewer than four bytes cannot hold
					// length, command and checksum.
					len = Utils.CalculateResponseLength(Arrays.copyOf(out.toByteArray(), 2));
					if (len < 4) {
						return null;
					}
				}
			} else if (System.currentTimeMillis() > deadline) {
				return null;
			} else {
				try {
					// Short pause between polls when nothing has arrived.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller, and the answer counts as
					// missing.
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		// Cuts the result to the frame length the length bytes announced.
		return Arrays.copyOf(out.toByteArray(), len);
	}

	/** Contiguous firmware data starting at one flash address. */
	static final class Block {
		final long address;
		final byte[] data;

		Block(long address, byte[] data) {
			this.address = address;
			this.data = data;
		}
	}
}
