/*
 * Opens a remote connection on a websocket relay and then exchanges serialized MBSS frames with
 * the device that provides it, one request and one answer at a time. The websocket container calls
 * onMessage on its own thread, which sorts each incoming message by case into one of three
 * blocking queues. connect, disconnect and remoteRequest each clear their queue, send a request
 * and then poll that queue with a timeout, so the calling thread blocks until the container thread
 * delivers the response. onOpen sets the shared session and onClose clears it; send drops every
 * message while it is null, so connect only works once the session is open.
 */
package com.prividex.mbss.remote;

import com.google.protobuf.ByteString;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.remoteconn.RemoteConnProto.CloseReq;
import com.prividex.remoteconn.RemoteConnProto.CloseRsp;
import com.prividex.remoteconn.RemoteConnProto.OpenReq;
import com.prividex.remoteconn.RemoteConnProto.RemoteConnMsg;
import com.prividex.remoteconn.RemoteConnProto.RspStatus;
import com.prividex.remoteconn.RemoteConnProto.SendReq;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side (up link) of a remote connection: opens the connection a device provides on the
 * RemoteMbssServerEndPoint with its id and pin, then sends MBSS frames to the device and waits for
 * the frame answering each one.
 */
@ClientEndpoint(decoders = {RemoteConnMsgDecoder.class}, encoders = {RemoteConnMsgEncoder.class})
public class RemoteMbssClientEndPoint {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteMbssClientEndPoint.class);

	/** MBSS version used for frames that carry none (the version the device side answers with). */
	static final int MBSS_VERSION = 2;

	// connect waits at most this long for the OpenRsp and then throws.
	private static final long OPEN_TIMEOUT_MS = 10000;
	// disconnect waits at most this long for the CloseRsp and then returns as if the close had
	// been confirmed.
	private static final long CLOSE_TIMEOUT_MS = 2000;
	/** A REQ_UD2 may read several M-Bus frames on the device side before it answers. */
	private static final long ANSWER_TIMEOUT_MS = 30000;

	// Null before onOpen and after onClose; send checks it before every message.
	private Session session;

	// Unbounded queues, so add on the container thread never blocks while a caller is polling.
	private final BlockingQueue<RemoteConnMsg> openRsps = new LinkedBlockingQueue<>();
	private final BlockingQueue<RemoteConnMsg> answers = new LinkedBlockingQueue<>();
	private final BlockingQueue<RemoteConnMsg> closeRsps = new LinkedBlockingQueue<>();

	@OnOpen
	public void onOpen(Session session) {
		LOG.debug("Session {} opened", session.getId());
		this.session = session;
	}

	@OnMessage
	public void onMessage(Session session, RemoteConnMsg m) {
		LOG.debug("Got Message {}", m);
		// RECEIVEREQ carries the device's answering frame, so it goes to the answers queue that
		// remoteRequest polls.
		switch (m.getMsgCase()) {
			case OPENRSP:
				openRsps.add(m);
				break;
			case RECEIVEREQ:
				answers.add(m);
				break;
			case CLOSERSP:
				closeRsps.add(m);
				break;
			case CLOSEREQ:
				// the device side closes: confirm it
				send(RemoteConnMsg.newBuilder().setCloseRsp(CloseRsp.newBuilder().setStatus(RspStatus.SUCCESS)).build());
				break;
			default:
				LOG.warn("unexpected message {}", m);
				break;
		}
	}

	@OnClose
	public void onClose(Session session) {
		LOG.debug("Session {} closed", session.getId());
		this.session = null;
	}

	/**
	 * Opens the remote connection connId with its pin.
	 *
	 * @throws IOException when the server refuses the pair or does not answer
	 */
	public void connect(int connId, String pin) throws IOException, InterruptedException {
		// Drops an OpenRsp left over from an earlier attempt that timed out, so the poll below
		// only sees the answer to this request.
		openRsps.clear();
		send(RemoteConnMsg.newBuilder().setOpenReq(OpenReq.newBuilder().setConnId(connId).setPin(pin)).build());
		// poll returns null after 10 s; an interrupt is not caught here and reaches the caller as
		// InterruptedException.
		RemoteConnMsg rsp = openRsps.poll(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		if (rsp == null) {
			throw new IOException("No answer to open connection " + connId);
		}
		// The message came from openRsps, so it is always an OPENRSP; the server's message text is
		// passed into the exception.
		if (rsp.getOpenRsp().getStatus() != RspStatus.SUCCESS) {
			throw new IOException("Open connection " + connId + " failed: " + rsp.getOpenRsp().getMessage());
		}
	}

	/**
	 * Closes the remote connection (not the websocket session).
	 */
	public void disconnect() {
		// Without a live session no CloseRsp can come, so this also avoids a pointless 2 s wait.
		if (session == null || !session.isOpen()) {
			return;
		}
		closeRsps.clear();
		send(RemoteConnMsg.newBuilder().setCloseReq(CloseReq.newBuilder()).build());
		try {
			// The result is not checked: the response only ends the wait early, and the method
			// returns the same way after the timeout.
			closeRsps.poll(CLOSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Sends the frame to the device and waits for its answer.
	 *
	 * @return the ReceiveReq holding the answering frame, or null when none came in time
	 */
	public synchronized RemoteConnMsg remoteRequest(MbssCodecFrame frame) {
		// synchronized keeps one request in flight, so each answer belongs to its own frame;
		// clearing drops a late answer to an earlier request that timed out.
		answers.clear();
		// A version of 0 means the frame carries none: a frame with version 0 is serialized as
		// version 2, and a frame with version 3 stays version 3.
		byte[] request = frame.toByteArray(frame.getVersion() != 0 ? frame.getVersion() : MBSS_VERSION);
		send(RemoteConnMsg.newBuilder().setSendReq(SendReq.newBuilder().setRequest(ByteString.copyFrom(request))).build());
		try {
			// Waits up to 30 s; a null result is logged and returned, not thrown.
			RemoteConnMsg answer = answers.poll(ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			if (answer == null) {
				LOG.warn("No answer from the remote device");
			}
			return answer;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	// Failures are logged, not thrown, so callers only notice them when the poll on their queue
	// times out.
	private void send(RemoteConnMsg m) {
		if (session == null) {
			LOG.warn("Not connected, {} not sent", m.getMsgCase());
			return;
		}
		try {
			session.getBasicRemote().sendObject(m);
		} catch (IOException | EncodeException e) {
			LOG.error("Sending {} failed", m.getMsgCase(), e);
		}
	}
}
