/*
 * Provides a remote connection under a pin, runs every MBSS frame a remote client sends on the
 * local M-Bus adapter and returns the answer to the client. connect registers the SHA-256 digest
 * of the pin and waits for the server's ProvideRsp, which onMessage puts on a queue. After that,
 * onMessage moves the State as the client opens, sends and closes, and each setState passes the
 * new State to the observers. Frames are executed on the websocket container's thread inside
 * onMessage, so requests are handled one at a time in the order they arrive. disconnect sets
 * DISCONNECTED first, which tells onMessage to queue the server's CloseRsp and tells onClose that
 * the end of the session was asked for.
 */
package com.prividex.mbss.remote;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.remoteconn.RemoteConnProto.CloseReq;
import com.prividex.remoteconn.RemoteConnProto.CloseRsp;
import com.prividex.remoteconn.RemoteConnProto.ProvideReq;
import com.prividex.remoteconn.RemoteConnProto.ReceiveReq;
import com.prividex.remoteconn.RemoteConnProto.RemoteConnMsg;
import com.prividex.remoteconn.RemoteConnProto.RspStatus;
import com.prividex.tasks.mbss.api.MBusMbssAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Observable;
import java.util.Observer;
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
 * Device side (down link) of a remote connection: provides a connection under a pin on the
 * RemoteMbssServerEndPoint, runs each MBSS frame a remote client sends on the local M-Bus
 * connection and sends the answering frame back. Its state changes go to the observers.
 */
@ClientEndpoint(decoders = {RemoteConnMsgDecoder.class}, encoders = {RemoteConnMsgEncoder.class})
public class RemoteMbssDeviceEndPoint extends Observable {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteMbssDeviceEndPoint.class);

	// Transitions in this class: connect goes to CONNECTING and then REMOTE_DISCONNECTED; an
	// OpenReq gives REMOTE_CONNECTED; a CloseReq gives REMOTE_DISCONNECTING and then
	// REMOTE_DISCONNECTED; disconnect gives DISCONNECTED; a session end that disconnect did not
	// start gives CLOSED.
	public enum State {
		@TranslationKey("Connecting")
		CONNECTING,
		@TranslationKey("Remote client connecting")
		REMOTE_CONNECTING,
		@TranslationKey("Remote client connected")
		REMOTE_CONNECTED,
		@TranslationKey("Remote client disconnecting")
		REMOTE_DISCONNECTING,
		@TranslationKey("Waiting for a remote client")
		REMOTE_DISCONNECTED,
		@TranslationKey("Disconnected")
		DISCONNECTED,
		@TranslationKey("Closed")
		CLOSED
	}

	private static final long PROVIDE_TIMEOUT_MS = 10000;
	private static final long CLOSE_TIMEOUT_MS = 2000;
	// The timeout handed to the adapter for each frame. It is kept below the client's 30 s answer
	// wait.
	private static final int MBUS_TIMEOUT_MS = 10000;

	private final MBusMbssAdapter mma;
	private Session session;
	// 0 means no connection is provided, and disconnect then skips the close exchange.
	private int connId = 0;
	// Starts as DISCONNECTED, so a session that ends before connect does not report CLOSED.
	private State state = State.DISCONNECTED;

	private final BlockingQueue<RemoteConnMsg> provideRsps = new LinkedBlockingQueue<>();
	private final BlockingQueue<RemoteConnMsg> closeRsps = new LinkedBlockingQueue<>();

	// observer may be null; in that case no observer is registered.
	public RemoteMbssDeviceEndPoint(MBusMbssAdapter mma, Observer observer) {
		this.mma = mma;
		if (observer != null) {
			addObserver(observer);
		}
	}

	@OnOpen
	public void onOpen(Session session) {
		LOG.debug("Session {} opened", session.getId());
		this.session = session;
	}

	@OnMessage
	public void onMessage(Session session, RemoteConnMsg m) {
		LOG.debug("Got Message {}", m);
		switch (m.getMsgCase()) {
			case PROVIDERSP:
				provideRsps.add(m);
				break;
			case OPENREQ:
				// Only the state changes here; no reply is sent to the OpenReq.
				setState(State.REMOTE_CONNECTED);
				break;
			case SENDREQ:
				// Runs the request and wraps the result in a ReceiveReq. When execute fails it
				// returns an empty array, so the client still gets an answer at once instead of
				// waiting for its timeout.
				send(RemoteConnMsg.newBuilder().setReceiveReq(ReceiveReq.newBuilder()
						.setRequest(ByteString.copyFrom(execute(m.getSendReq().getRequest().toByteArray())))).build());
				break;
			case CLOSEREQ:
				setState(State.REMOTE_DISCONNECTING);
				// The CloseRsp is sent between the two state changes, so observers see
				// disconnecting before the confirmation and waiting for a client after it.
				send(RemoteConnMsg.newBuilder().setCloseRsp(CloseRsp.newBuilder().setStatus(RspStatus.SUCCESS)).build());
				setState(State.REMOTE_DISCONNECTED);
				break;
			case CLOSERSP:
				// Only while disconnect is waiting (state DISCONNECTED) is a CloseRsp the answer
				// to this side's own CloseReq.
				if (state == State.DISCONNECTED) {
					closeRsps.add(m);
				} else {
					// the server tells that the client has gone
					setState(State.REMOTE_DISCONNECTED);
				}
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
		// a close that disconnect() did not start
		if (state != State.DISCONNECTED) {
			setState(State.CLOSED);
		}
	}

	/**
	 * Provides the connection under the pin.
	 *
	 * @return the connection id the server gave
	 * @throws IOException when the server refuses or does not answer
	 */
	public int connect(String pin) throws IOException, InterruptedException {
		// Observers see CONNECTING even if the call then throws, and the state stays CONNECTING in
		// that case.
		setState(State.CONNECTING);
		provideRsps.clear();
		// The pin is sent as its digest. For pin "2468" that is the Base64 SHA-256 the test builds
		// the same way as the client's password.
		send(RemoteConnMsg.newBuilder().setProvideReq(ProvideReq.newBuilder().setPin(digest(pin))).build());
		RemoteConnMsg rsp = provideRsps.poll(PROVIDE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		if (rsp == null) {
			throw new IOException("No answer to provide the connection");
		}
		if (rsp.getProvideRsp().getStatus() != RspStatus.SUCCESS) {
			throw new IOException("Provide connection failed: " + rsp.getProvideRsp().getMessage());
		}
		// Kept so disconnect knows a connection was provided, and returned to the caller.
		connId = rsp.getProvideRsp().getConnId();
		setState(State.REMOTE_DISCONNECTED);
		return connId;
	}

	/**
	 * Withdraws the connection (the websocket session stays open).
	 */
	public void disconnect() {
		// Set before the early return, so observers always see DISCONNECTED and onMessage and
		// onClose read the new state.
		setState(State.DISCONNECTED);
		if (connId == 0 || session == null || !session.isOpen()) {
			return;
		}
		closeRsps.clear();
		send(RemoteConnMsg.newBuilder().setCloseReq(CloseReq.newBuilder()).build());
		try {
			// The response is not checked; connId is reset below whether it came or the 2 s
			// passed.
			closeRsps.poll(CLOSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		connId = 0;
	}

	/**
	 * Runs one serialized MBSS frame on the local connection.
	 *
	 * @return the serialized answering frame, empty when the frame could not be run
	 */
	private byte[] execute(byte[] request) {
		try {
			// A null answer from the adapter is logged as the local connection not being open.
			MbssCodecFrame rsp = mma.send(new MbssCodecFrame(request), MBUS_TIMEOUT_MS);
			if (rsp != null) {
				// The answer is serialized in the version it carries, with no default put in for
				// 0, unlike the client side.
				return rsp.toByteArray(rsp.getVersion());
			}
			LOG.warn("Local connection not open");
		} catch (InvalidProtocolBufferException e) {
			LOG.warn("Not an MBSS frame", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Every failure path ends here with an empty payload.
		return new byte[0];
	}

	/**
	 * The client side (WebsocketConfigurator) opens with the Base64 SHA-256 of the pin, so the
	 * connection is provided under the same digest.
	 */
	private static String digest(String pin) {
		try {
			// The UTF-8 bytes make the digest independent of the platform charset; the 32-byte
			// hash becomes a 44-character Base64 string.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(hash);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support SHA-256, so this is turned into an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	private void setState(State newState) {
		state = newState;
		// Without setChanged, notifyObservers does nothing. Observers run on the calling thread,
		// which is either the websocket thread or the caller of connect or disconnect.
		setChanged();
		notifyObservers(newState);
	}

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
