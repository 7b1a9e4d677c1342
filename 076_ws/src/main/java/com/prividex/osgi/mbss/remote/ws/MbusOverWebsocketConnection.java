/*
 * Bridges a local M-Bus datalink and MBSS command channel to a remote server over a websocket.
 * open() connects a RemoteMbssClientEndPoint through the Tyrus ClientManager and logs in with the
 * connection id and password. After that, snd_nke, snd_ud, req_ud2 and send() each pass an
 * MbssCodecFrame to client.remoteRequest. The endpoint reference doubles as the open flag, so
 * isOpen() and the send methods key off client being non-null. req_ud2 stores the reply that
 * rsp_ud later unpacks, so the two must be called in that order.
 */
package com.prividex.osgi.mbss.remote.ws;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbss.remote.RemoteMbssClientEndPoint;
import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.req.MbssMbusSndNkeReq;
import com.prividex.mbsscodec.commands.req.MbssMbusSndUdReq;
import com.prividex.mbsscodec.commands.rsp.MbssMbusReqUd2Rsp;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.remoteconn.RemoteConnProto;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;
import com.prividex.tasks.mbss.api.MbssConnection;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

import javax.microedition.io.Connection;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbusOverWebsocketConnection implements Connection, Datalink, MbssConnection  {

	private static final Logger LOG = LoggerFactory.getLogger(MbusOverWebsocketConnection.class);

	public final String SERVER;

	private final String connPassword;
	private final int connId;

	/**
	 * Reply to the latest req_ud2, read by rsp_ud, which does not clear it, so repeated rsp_ud
	 * calls decode the same reply again.
	 */
	private RemoteConnProto.RemoteConnMsg last_user_data;
	/**
	 * Created once per instance when the object is built, and shut down in close().
	 */
	ClientManager clientMgr = ClientManager.createClient();
	Session cliSession;

	private RemoteMbssClientEndPoint client;

	/**
	 * Address used by reset() for its SND_NKE.
	 */
	private byte primaryAddress = (byte) 0xfe;

	private MbssConnection.MbssListener listener; 
	private boolean autoAdjustClock;

	private static final String SENT_MESSAGE = "Hello World";

	public MbusOverWebsocketConnection(final String myAddress,final int myPort,  int connid, String password) {
		// A server off this machine is always reached over the secure "wss" scheme, so the
		// password never crosses the network in clear; only a loopback host (localhost, 127.x.x.x)
		// on a port other than 443 uses plain "ws". The path suffix is fixed.
		SERVER = (myPort != 443 && myAddress.matches("localhost|127(\\.[0-9]+){3}") ? "ws://" : "wss://") + myAddress+":"+myPort +"/ws/remote-mbss-srv";
		connId = connid;
		connPassword = password;
	}
	
	@Override 
	public void close() {
		LOG.debug("close() called, connection is " + (isOpen() ? " open" : " closed"));
		new Exception().printStackTrace();
		// A null client means the connection was never opened or its open failed; a failed open
		// already closed its own session, so nothing is released here.
		if (client != null) {
			// Releases in order the endpoint login, the websocket session and then the
			// ClientManager; a failure in either of the last two is printed and does not stop the
			// remaining steps.
			client.disconnect();
			if (cliSession != null) {
				try {
					cliSession.close();
					cliSession = null;
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			try {
				clientMgr.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			client = null;
		}
	}

	@Override
	public boolean isOpen() {
		LOG.debug("isOpen() called, connection is " + (client != null ? " open" : " closed"));
		// Reflects only whether open() succeeded and close() has not run since; the websocket
		// session state is not consulted.
		return client != null;
	}

	@Override
	public void open() throws IOException {
		LOG.debug("open() called");
		// client is assigned before connecting and cleared again when the connection attempt below
		// fails.
		client = new RemoteMbssClientEndPoint();
		try {
			try {
				URI echoUri = new URI(SERVER);
				// Connects the endpoint to SERVER and then logs in with the id and password over
				// that session; open() returns only after a fixed one-second pause following the
				// login.
				cliSession = clientMgr.connectToServer(client, new URI(SERVER));
				client.connect(connId, connPassword);

				System.out.printf("Connecting to : %s%n", echoUri);
				Thread.sleep(1000L );
			} catch (Throwable t) {
				// Any failure, including a URISyntaxException or an InterruptedException from the
				// sleep, is rethrown as an IOException after the half-open session is closed and
				// client is reset, so isOpen() stays false.
				t.printStackTrace();
				client = null;
				if (cliSession != null) {
					try {
						cliSession.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
					cliSession = null;
				}
				throw new IOException(t);
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void snd_nke(byte primaryAddress) throws DatalinkException {
		LOG.debug("snd_nke() called, address is "+primaryAddress);
		// When not open, the request is dropped without raising a DatalinkException.
		if(isOpen()) {
			MbssCodecFrame f = new MbssCodecFrame(new MbssMbusSndNkeReq(primaryAddress));
			client.remoteRequest(f);
		}
	}

	@Override
	public void snd_ud(byte fcb,byte primaryAddress, byte[] sdu) throws DatalinkException {
		LOG.debug("snd_ud() called, address is "+primaryAddress);
		if(isOpen()) {
			// The fcb argument is not carried into the frame; only the address and the user data
			// are sent.
			MbssCodecFrame f = new MbssCodecFrame(new MbssMbusSndUdReq(primaryAddress, sdu));
			client.remoteRequest(f);
		}
	}

	@Override
	public byte con_scc() throws DatalinkException {
		LOG.debug("con_scc() called");
		// Answers at once with a fixed byte; nothing is sent over the websocket.
		return (byte) 0xe5;
	}

	@Override
	public void req_ud2(byte fcb, byte primaryAddress) throws DatalinkException {
		LOG.debug("req_ud2() called, address is "+primaryAddress);
		if (isOpen()) {
			// Cleared first, so that if remoteRequest throws, rsp_ud finds null and returns null
			// rather than an older reply.
			last_user_data = null;
			final MbssMbusReqUd2Req requd2 = new MbssMbusReqUd2Req(1);
			requd2.setAddress(primaryAddress);
			MbssCodecFrame f = new MbssCodecFrame(requd2);
			last_user_data = client.remoteRequest(f);
		}
	}

	@Override
	public byte[] rsp_ud() throws DatalinkException {
		LOG.debug("rsp_ud() called");
		try {
			if (last_user_data != null) {
				MbssCodecFrame f;
				// Re-decodes the payload bytes of the stored reply into a frame. The first frame
				// longer than one byte inside any MbssMbusReqUd2Rsp is returned, while null
				// frames, one-byte frames and other command types are skipped; for frames of
				// lengths 1 and 40, the 40-byte one is returned.
				f = new MbssCodecFrame(last_user_data.getReceiveReq().getRequest().toByteArray());
				for (IMbssCommand cmd : f.getCommands())  {
					LOG.debug("rsp_ud() process command {}",cmd);
					if (cmd instanceof MbssMbusReqUd2Rsp) {
						LOG.debug("rsp_ud() process frames");
						for (byte[] mf : ((MbssMbusReqUd2Rsp) cmd).getMbusFrames()) {
							if (mf != null) {
								if (mf.length > 1) {
									LOG.debug("rsp_ud() returning {}",ByteUtils.toHexString(mf));
									return mf;
								} else {
									LOG.debug("rsp_ud() too short frame, len: {}, {}",mf.length,ByteUtils.toHexString(mf));
								}
							} else {
								LOG.debug("rsp_ud() NULL frame");
							}
						}
					} else {
						LOG.debug("rsp_ud() not MbssMbusReqUd2Rsp command");
					}
				}
			}
		} catch (Throwable e) {
			LOG.debug("rsp_ud() got exception {}",e);
			e.printStackTrace();
		}
		LOG.debug("rsp_ud() fall through adn return null");
		return null;
	}

	////////////////////////////MBSS Methods

	@Override
	public DeviceConnection open(Properties params) throws ConnectionNotAvailableExecption {
		// params is ignored, and an open failure yields null instead of the declared exception.
		try {
			open();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}


	@Override
	public void reset() throws ConnectionNotAvailableExecption {
		try {
			// Sends SND_NKE to the fixed primaryAddress; a DatalinkException is only printed.
			snd_nke(primaryAddress);
		} catch (DatalinkException e) {
			e.printStackTrace();
		}
	} 

	@Override
	public MbssCodecFrame send(MbssCodecFrame cmd, int timeout) throws InterruptedException, InvalidProtocolBufferException{
		// Requires a successful open(), because client is dereferenced directly; timeout is not
		// used, and the reply payload is decoded back into a frame.
		final RemoteConnProto.RemoteConnMsg ret = client.remoteRequest(cmd);
		return new MbssCodecFrame(ret.getReceiveReq().getRequest().toByteArray());
	}

	@Override
	public void setReceiver(MbssListener listener) {
		this.listener = listener;

	} 

	@Override
	public void unsetReceiver(MbssListener listener) {
		// Compares by identity, so only the currently registered listener is removed.
		if(this.listener == listener) {
			this.listener = null;
		}
	}

	@Override
	public boolean hasCapability(MbssCapability capability) {
		return false;
	}

	@Override
	public void setAutoAdjustClock(boolean adjust) {
		this.autoAdjustClock = adjust;
	}

	@Override
	public boolean isAutoAdjustClock() {
		return this.autoAdjustClock;
	}

	@Override
	public int getVersion() {
		return 0;
	}

}
