package com.prividex.tasks;

import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.mbuscomm.datalink.DatalinkException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test device behind a virtual device connection: answers REQ_UD2 with the RSP_UD user data of
 * the frame set chosen by the last application reset (50 xx), and keeps what SND_UD sent.
 */
final class VirtualMeter implements Datalink {

	final Map<Integer, byte[]> frames = new HashMap<>();
	/** Answered first, in order, before the frame set (a last byte 0x1F announces the next frame). */
	final Deque<byte[]> firstFrames = new ArrayDeque<>();
	final List<byte[]> sent = new ArrayList<>();
	private int appReset = -1;
	private boolean open;

	/** RSP_UD user data (C, A, CI 72, fixed header, records) of a meter of the given header. */
	static byte[] rspUd(int id, int manufacturer, int version, int medium, int... records) {
		byte[] head = { 0x08, (byte) 0xFE, 0x72, (byte) (id & 0xFF), (byte) (id >> 8), (byte) (id >> 16),
				(byte) (id >> 24), (byte) manufacturer, (byte) (manufacturer >> 8), (byte) version, (byte) medium,
				0x01, 0x00, 0x00, 0x00 };
		byte[] pdu = new byte[head.length + records.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		for (int i = 0; i < records.length; i++) {
			pdu[head.length + i] = (byte) records[i];
		}
		return pdu;
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void snd_nke(byte primaryAddress) {
	}

	@Override
	public void snd_ud(byte fcb, byte primaryAddress, byte[] sdu) {
		sent.add(sdu);
		if (sdu.length == 2 && sdu[0] == 0x50) {
			appReset = sdu[1] & 0xFF;
		}
	}

	@Override
	public byte con_scc() {
		return (byte) 0xE5;
	}

	@Override
	public void req_ud2(byte fcb, byte primaryAddress) {
	}

	@Override
	public byte[] rsp_ud() throws DatalinkException {
		if (!firstFrames.isEmpty()) {
			return firstFrames.poll();
		}
		byte[] pdu = frames.containsKey(appReset) ? frames.get(appReset) : frames.get(-1);
		if (pdu == null) {
			throw new DatalinkException("no answer");
		}
		return pdu;
	}
}
