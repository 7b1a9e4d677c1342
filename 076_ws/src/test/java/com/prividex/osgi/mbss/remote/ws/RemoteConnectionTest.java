package com.prividex.osgi.mbss.remote.ws;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prividex.mbss.remote.RemoteMbssServerEndPoint;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.glassfish.tyrus.server.Server;
import org.junit.jupiter.api.Test;

/**
 * The program's relay server on 127.0.0.1, a device side (RemoteDevice over a local M-Bus
 * connection) providing a connection under a pin, and a client side opened through the "mbssws"
 * connection factory with the id and the password as the configurator puts them in the URI.
 */
class RemoteConnectionTest {

	/** The local M-Bus connection of the device side: a meter that answers REQ_UD2 with one frame. */
	static class Meter implements MBusConnection {
		static final byte[] RSP_UD = {0x68, 0x05, 0x05, 0x68, 0x08, 0x05, 0x72, 0x01, 0x02, (byte) 0x82, 0x16};
		final List<byte[]> received = new ArrayList<>();
		boolean open;

		@Override
		public DeviceConnection open(Properties properties) {
			open = true;
			return this;
		}

		@Override
		public boolean isOpen() {
			return open;
		}

		@Override
		public void close() {
			open = false;
		}

		@Override
		public void reset() {
		}

		@Override
		public void send(byte[] payload) {
			received.add(payload);
		}

		@Override
		public void sendLinkReset() {
		}

		@Override
		public ReceiveResult sendAndReceive(byte[] payload, long timeoutInMillis) {
			send(payload);
			return receive(timeoutInMillis);
		}

		@Override
		public ReceiveResult receive(long timeout, boolean copy) {
			return new ReceiveResult(RSP_UD.clone(), RxStatus.OK, new Date());
		}

		@Override
		public ReceiveResult receive(long timeout) {
			return receive(timeout, true);
		}
	}

	@Test
	void carriesRequestAndAnswerBetweenClientAndDevice() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Server server = new Server("127.0.0.1", port, "/ws", null, RemoteMbssServerEndPoint.class);
		server.start();
		Meter meter = new Meter();
		RemoteDevice device = new RemoteDevice(meter, null, null);
		MbusOverWebsocketConnection client = null;
		try {
			String id = device.enableRemoteConnection("2468", "ws://127.0.0.1:" + port + "/ws/remote-mbss-srv");
			String pwd = Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-256").digest("2468".getBytes(StandardCharsets.UTF_8)));
			client = (MbusOverWebsocketConnection) new WebsocketConnectionFactory().createConnection(
					"mbssws://" + Integer.parseInt(id, 36) + ":" + pwd + "@127.0.0.1:" + port, 0, false);
			client.open();

			byte[] sdu = {0x51, 0x01, 0x7a, 0x05};
			client.snd_ud((byte) 0, (byte) 5, sdu);
			assertEquals(1, meter.received.size());
			assertArrayEquals(sdu, meter.received.get(0));

			client.req_ud2((byte) 0, (byte) 5);
			assertArrayEquals(Meter.RSP_UD, client.rsp_ud());
		} finally {
			if (client != null) {
				client.close();
			}
			device.disableRemoteConnection();
			server.stop();
		}
		assertFalse(meter.isOpen());
	}

	@Test
	void aServerOffThisMachineIsReachedOverTlsWhateverItsPort() {
		MbusOverWebsocketConnection client = (MbusOverWebsocketConnection) new WebsocketConnectionFactory()
				.createConnection("mbssws://1:cGlu@192.168.27.89:8080", 0, false);
		assertEquals("wss://192.168.27.89:8080/ws/remote-mbss-srv", client.SERVER);
	}
}
