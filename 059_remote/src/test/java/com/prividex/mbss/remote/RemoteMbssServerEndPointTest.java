/*
 * Starts a Tyrus websocket server with RemoteMbssServerEndPoint on a free localhost port and
 * connects two client sessions that exchange RemoteConnMsg objects through the encoder and
 * decoder. The device session provides a connection with a pin and receives a connection id, and
 * the client session opens that id with the pin. After that, a SendReq from the client and a
 * ReceiveReq from the device are relayed to the other side byte for byte. Every reply is awaited
 * for at most 5 seconds, so a missing relay fails the test instead of hanging it.
 */
package com.prividex.mbss.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.protobuf.ByteString;
import com.prividex.remoteconn.RemoteConnProto.OpenReq;
import com.prividex.remoteconn.RemoteConnProto.ProvideReq;
import com.prividex.remoteconn.RemoteConnProto.ReceiveReq;
import com.prividex.remoteconn.RemoteConnProto.RemoteConnMsg;
import com.prividex.remoteconn.RemoteConnProto.RspStatus;
import com.prividex.remoteconn.RemoteConnProto.SendReq;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnMessage;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.glassfish.tyrus.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the relay endpoint in a websocket server on localhost and talks to it as the device side
 * (provides the connection) and the client side (opens it with id and pin).
 */
class RemoteMbssServerEndPointTest {

	/**
	 * Client endpoint used for both sides: its encoder and decoder let a session send and receive
	 * RemoteConnMsg objects directly, and each incoming message is queued for the test thread.
	 */
	@ClientEndpoint(encoders = {RemoteConnMsgEncoder.class}, decoders = {RemoteConnMsgDecoder.class})
	public static class Peer {
		// Messages are added by the websocket thread and taken by the test thread, which is why a
		// blocking queue is used.
		final BlockingQueue<RemoteConnMsg> received = new LinkedBlockingQueue<>();

		@OnMessage
		public void onMessage(RemoteConnMsg m) {
			received.add(m);
		}

		// Waits up to 5 seconds for the next message in arrival order and fails with an
		// AssertionError if none comes.
		RemoteConnMsg next() throws InterruptedException {
			RemoteConnMsg m = received.poll(5, TimeUnit.SECONDS);
			if (m == null) {
				throw new AssertionError("no message within 5 s");
			}
			return m;
		}
	}

	private static Server server;
	private static URI uri;
	private static WebSocketContainer container;

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Binding to port 0 picks a free port; the socket is closed at once so that the server can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The URI below adds remote-mbss-srv to the /ws root path set here.
		server = new Server("localhost", port, "/ws", null, RemoteMbssServerEndPoint.class);
		server.start();
		uri = new URI("ws://localhost:" + port + "/ws/remote-mbss-srv");
		// One client container serves every connection in every test.
		container = ContainerProvider.getWebSocketContainer();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	private static Session connect(Peer p) throws Exception {
		return container.connectToServer(p, uri);
	}

	@Test
	void relaysRequestAndAnswerBetweenDeviceAndClient() throws Exception {
		Peer device = new Peer();
		Peer client = new Peer();
		// Try-with-resources closes both sessions when the test ends, even when an assertion
		// fails.
		try (Session dev = connect(device); Session cli = connect(client)) {
			dev.getBasicRemote().sendObject(RemoteConnMsg.newBuilder()
					.setProvideReq(ProvideReq.newBuilder().setPin("2468")).build());
			// The provide response goes back to the device session and carries the id the client
			// must open.
			RemoteConnMsg provided = device.next();
			assertEquals(RspStatus.SUCCESS, provided.getProvideRsp().getStatus());
			int connId = provided.getProvideRsp().getConnId();

			cli.getBasicRemote().sendObject(RemoteConnMsg.newBuilder()
					.setOpenReq(OpenReq.newBuilder().setConnId(connId).setPin("2468")).build());
			assertEquals(RspStatus.SUCCESS, client.next().getOpenRsp().getStatus());
			// The open is also forwarded to the device, with the same connection id.
			assertEquals(connId, device.next().getOpenReq().getConnId());

			// The request is an opaque byte payload; only its byte-for-byte relay is checked.
			byte[] request = {0x08, 0x01, 0x12, 0x04, 0x08, 0x04};
			cli.getBasicRemote().sendObject(RemoteConnMsg.newBuilder()
					.setSendReq(SendReq.newBuilder().setRequest(ByteString.copyFrom(request))).build());
			assertArrayEquals(request, device.next().getSendReq().getRequest().toByteArray());

			byte[] answer = {0x08, 0x01, 0x12, 0x03, 0x08, 0x05, 0x10};
			// The device's answer travels in the request field of a ReceiveReq and must reach the
			// client unchanged.
			dev.getBasicRemote().sendObject(RemoteConnMsg.newBuilder()
					.setReceiveReq(ReceiveReq.newBuilder().setRequest(ByteString.copyFrom(answer))).build());
			assertArrayEquals(answer, client.next().getReceiveReq().getRequest().toByteArray());
		}
	}

	@Test
	void refusesToOpenWithWrongPin() throws Exception {
		Peer device = new Peer();
		Peer client = new Peer();
		try (Session dev = connect(device); Session cli = connect(client)) {
			dev.getBasicRemote().sendObject(RemoteConnMsg.newBuilder()
					.setProvideReq(ProvideReq.newBuilder().setPin("1357")).build());
			// Only the id is taken here; the provide status is checked in the other test.
			int connId = device.next().getProvideRsp().getConnId();

			cli.getBasicRemote().sendObject(RemoteConnMsg.newBuilder()
					.setOpenReq(OpenReq.newBuilder().setConnId(connId).setPin("9999")).build());
			// A wrong pin is answered with FAILURE to the client; the device side is not checked.
			assertEquals(RspStatus.FAILURE, client.next().getOpenRsp().getStatus());
		}
	}
}
