/*
 * Wraps a Datalink as the connection used by the tasks. Sends and requests each carry their own
 * frame-count bit, which is toggled only after an exchange succeeds. Opening the link resets the
 * link and both bits, so exchanges start from a known state. The dataLink field is never assigned
 * in this class, yet every method uses it.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbuscomm.transport.fcb.Fcb;
import com.prividex.mbuscomm.transport.fcb.FcbReq;
import com.prividex.mbuscomm.transport.fcb.FcbSnd;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.EnhancedMBusConnection;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class DirectConnectionAdapter implements EnhancedMBusConnection {

	protected Datalink dataLink;

	Fcb fcbSend = new FcbSnd();
	Fcb fcbRequest = new FcbReq();

	@Override
	public void send(byte[] frame) throws ConnectionNotAvailableExecption {
		send(frame, true);
	}

	@Override
	public void send(byte[] frame, boolean normalConScc) throws ConnectionNotAvailableExecption {
		// Three attempts: earlier DatalinkExceptions are printed and retried, and the third is
		// rethrown wrapped. The toggle runs only after the send and optional confirmation both
		// succeed, so a retry repeats the same bit.
		int retry = 3;
		boolean ok = false;
		while (!ok  && retry > 0) {
			try {
				retry--;
				dataLink.snd_ud(fcbSend.get(), (byte) 0xfe, frame);
				if(normalConScc) {
					dataLink.con_scc();
				}
				fcbSend.toggle();
				ok = true;
			} catch (DatalinkException e) {
				if(retry <= 0) {
					throw new ConnectionNotAvailableExecption(e);
				}
				e.printStackTrace();
			}
		}
	}

	@Override
	public ReceiveResult sendAndReceive(byte[] frame, long timeout) throws ConnectionNotAvailableExecption {
		send(frame);
		return receive(timeout);
	}

	@Override
	public ReceiveResult receive(long timeout) {
		return receive(timeout, true);
	}

	@Override
	public ReceiveResult receive(long timeout, boolean toggleFcb) {
		// After three failed attempts this returns an empty frame with RxStatus.ERROR instead of
		// throwing. Passing toggleFcb false keeps the bit, so the next request reuses it.
		int retry = 3;
		while (retry > 0) {
			try {
				retry--;
				dataLink.req_ud2(fcbRequest.get(), (byte) 0xfe);
				byte[] rsp = dataLink.rsp_ud();
				if(toggleFcb) {
					fcbRequest.toggle();
				}
				return new ReceiveResult(rsp, RxStatus.OK, new Date());
			} catch (DatalinkException e) {
				e.printStackTrace();
			}
		}
		return new ReceiveResult(new byte[0], RxStatus.ERROR, new Date());
	}

	@Override
	public DeviceConnection open(Properties params) throws ConnectionNotAvailableExecption {
		try {
			dataLink.open();
			reset();
			return this;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only an IOException leads here; a failing reset throws instead.
		return null;
	}

	@Override
	public boolean isOpen() {
		return dataLink.isOpen();
	}

	@Override
	public void close() {
		dataLink.close();
	}

	@Override
	public void reset() throws ConnectionNotAvailableExecption {
		sendLinkReset();
		// Both bits are cleared only after the link reset has been confirmed.
		fcbRequest.reset();
		fcbSend.reset();
	}

	@Override
	public void sendLinkReset() throws ConnectionNotAvailableExecption {
		int retry = 3;
		boolean ok = false;
		while (!ok  && retry > 0) {
			retry--;
			try {
				dataLink.snd_nke((byte) 0xfe);
				dataLink.con_scc();
				ok = true;
			} catch (DatalinkException e) {
				if(retry <= 0) {
					throw new ConnectionNotAvailableExecption(e);
				}
				e.printStackTrace();
			}
		}
	}
}
