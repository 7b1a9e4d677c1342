package com.prividex.nfc.connections.st25.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prividex.nfc.INfcV;
import com.prividex.nfc.MsgException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reads M-Bus user data through the ST25 mailbox of a tag that answers the ST25 custom commands.
 */
class St25NfcAdapterTest {

	/** An ST25 tag whose mailbox answers each written message with the next queued reply. */
	static class Tag implements INfcV {
		final List<byte[]> written = new ArrayList<>();
		final Deque<byte[]> replies = new ArrayDeque<>();
		boolean connected;

		@Override
		public byte[] transceive(byte[] data) {
			switch (data[1] & 0xff) {
				case 0x2B: // system info: flags, info flags, UID (8 bytes), DSFID, AFI
					return new byte[] {0, 0x0f, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0};
				case 0xAA: // write message
					written.add(Arrays.copyOfRange(data, 4, data.length));
					return new byte[] {0};
				case 0xAD: // read dynamic register: a message is waiting
					return new byte[] {0, 0x43};
				case 0xAC: // read message
					return replies.poll();
				default: // present password, write static/dynamic registers
					return new byte[] {0};
			}
		}

		@Override
		public int getMaxTransceiveLength() {
			return 254;
		}

		@Override
		public byte getResponseFlags() {
			return 0;
		}

		@Override
		public byte getDsfId() {
			return 0;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public void connect() {
			connected = true;
		}

		@Override
		public void close() {
			connected = false;
		}
	}

	@Test
	void receiveChecksFt12FramingAndChecksum() throws Exception {
		Tag tag = new Tag();
		St25NfcAdapter adapter = new St25NfcAdapter(tag);
		adapter.open(null);

		byte[] userData = {0x08, 0x05, 0x72, 0x01, 0x02};
		// response flags, 68 L L 68, user data, checksum over the user data, 16
		tag.replies.add(new byte[] {0, 0x68, 5, 5, 0x68, 0x08, 0x05, 0x72, 0x01, 0x02, (byte) 0x82, 0x16});
		assertArrayEquals(userData, adapter.receive(1000).getPdu());
		// the request written to the mailbox: REQ_UD2 short frame to address FE
		assertArrayEquals(new byte[] {0x10, 0x7b, (byte) 0xfe, 0x79, 0x16}, tag.written.get(0));

		tag.replies.add(new byte[] {0, 0x68, 5, 5, 0x68, 0x08, 0x05, 0x72, 0x01, 0x02, (byte) 0x83, 0x16});
		assertThrows(MsgException.class, () -> adapter.receive(1000));

		tag.replies.add(new byte[] {0, 0x68, 6, 5, 0x68, 0x08, 0x05, 0x72, 0x01, 0x02, (byte) 0x82, 0x16});
		assertThrows(MsgException.class, () -> adapter.receive(1000));
	}

	@Test
	void sendAndReceiveReadsTheReplyToTheSentData() throws Exception {
		Tag tag = new Tag();
		St25NfcAdapter adapter = new St25NfcAdapter(tag);
		adapter.open(null);

		// the meter acknowledges the SND_UD with E5, then answers the REQ_UD2
		tag.replies.add(new byte[] {0, (byte) 0xe5});
		tag.replies.add(new byte[] {0, 0x68, 5, 5, 0x68, 0x08, 0x05, 0x72, 0x01, 0x02, (byte) 0x82, 0x16});
		assertArrayEquals(new byte[] {0x08, 0x05, 0x72, 0x01, 0x02}, adapter.sendAndReceive(new byte[] {0x51}, 1000).getPdu());
		assertEquals(2, tag.written.size());
	}
}
