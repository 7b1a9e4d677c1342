/*
 * Pairs two WebSocket sessions into one relayed connection and forwards messages between them. A
 * providing session sends PROVIDEREQ with a pin and receives a random connection id; another
 * session sends OPENREQ with that id and pin and becomes the up link. After that, send and receive
 * messages from either end are passed to the other end, and close messages are relayed while they
 * move the connection status. All endpoint instances share two static synchronized maps: peers
 * maps each session to its connection id, and connections maps ids to RemoteConnection. onClose
 * tells the surviving end and drops the connection when the down link leaves.
 */
package com.prividex.mbss.remote;

import com.prividex.remoteconn.RemoteConnProto.CloseRsp;
import com.prividex.remoteconn.RemoteConnProto.OpenReq;
import com.prividex.remoteconn.RemoteConnProto.OpenRsp;
import com.prividex.remoteconn.RemoteConnProto.ProvideReq;
import com.prividex.remoteconn.RemoteConnProto.ProvideRsp;
import com.prividex.remoteconn.RemoteConnProto.RemoteConnMsg;
import com.prividex.remoteconn.RemoteConnProto.RspStatus;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebSocket endpoint relaying messages between the session that provides a connection (down link)
 * and the session that opens it with the matching pin (up link).
 */
@ServerEndpoint(value = "/remote-mbss-srv", decoders = {RemoteConnMsgDecoder.class}, encoders = {RemoteConnMsgEncoder.class})
public class RemoteMbssServerEndPoint {
	
	private static final Logger LOG = LoggerFactory.getLogger(RemoteMbssServerEndPoint.class);
	
	// Holds one relayed pairing: the pin that an opener must present, the two bound sessions and
	// the current status.
	static class RemoteConnection {
		public enum ConnStatus{
			INIT,
			OPENING,
			OPEN, 
			CLOSING,
			CLOSED
		}
		
		static Map<Integer, RemoteConnection> connections = Collections.synchronizedMap(new HashMap<Integer, RemoteConnection>());
		
		private static final SecureRandom RANDOM = new SecureRandom();
		
		final int connectionId;
		final String pin;
		
		/**
		 * upLink is the session that opened with the pin, and downLink is the session that
		 * provided the connection.
		 */
		Session upLink = null;
		Session downLink = null;
		ConnStatus status = ConnStatus.INIT;
		
		RemoteConnection(String pin){
			// nextInt's bound is exclusive, so ids fall in 0 to 0xFFFFE. The loop redraws until
			// the id is not yet a key in connections.
			int tmpId = RANDOM.nextInt(0x000FFFFF); 
			while(connections.containsKey(tmpId)) {
				tmpId = RANDOM.nextInt(0x000FFFFF); 
			}
			connectionId = tmpId;			
			this.pin = pin;
			
			// The constructor registers the connection itself, so OPENREQ can find it by id right
			// after PROVIDEREQ creates it.
			connections.put(tmpId, this);
		}
	}
	
	// A null value marks a connected session that has not yet provided or opened a connection. get
	// therefore returns null for both unknown and unbound sessions.
	static Map<Session, Integer> peers = Collections.synchronizedMap(new HashMap<Session, Integer>());
	
	RemoteConnMsgDecoder decoder = new RemoteConnMsgDecoder();
	RemoteConnMsgEncoder encoder = new RemoteConnMsgEncoder();
	
	@OnOpen
	public void onOpen(Session session) {
		LOG.info("Session {} connected to the device.", session.getId());		
		peers.put(session, null);
	}
	
	
	@OnMessage	public void onMessage(Session session, RemoteConnMsg m) throws EncodeException {
		LOG.debug("Got Message {}", m);
		
		switch(m.getMsgCase()) {
			case RECEIVEREQ:
			case RECEIVERSP:
			case SENDREQ:
			case SENDRSP:
			{

				try {
					LOG.debug("Switching from session {}", session.getId());
					Integer connId = peers.get(session);
					if(connId != null) {
						RemoteConnection conn = RemoteConnection.connections.get(connId);
						LOG.debug("For conn {} ", connId);
						
						// The forwarding direction depends on which end sent the message. If the
						// other end is not bound yet, the message is only logged and dropped.
						if(conn != null && conn.downLink == session && conn.upLink != null) {
							conn.upLink.getBasicRemote().sendObject(m);
						} else if(conn != null && conn.upLink == session && conn.downLink != null) {
							conn.downLink.getBasicRemote().sendObject(m);
						} else {
							LOG.debug("Could not forward packet, uplink: {}, downlink: {} ", conn == null?"no-conn": conn.upLink, conn == null? "no-conn": conn.downLink);
						}
						
					} else {
						LOG.warn("Conn not found ");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
			case OPENREQ:	{
				OpenReq openReq = m.getOpenReq();
				// A request with an empty pin or connection id 0 gets no response at all.
				if(openReq.getPin() != null && !openReq.getPin().isEmpty() && openReq.getConnId() != 0) {
					RemoteConnection conn = RemoteConnection.connections.get(openReq.getConnId());
					LOG.debug("open on {}, pin {}, conn pin {}", openReq.getConnId(), openReq.getPin(), (conn != null? conn.pin: "null"));
					
					// The open is refused for an unknown id, a pin mismatch, or a connection that
					// is closing or closed. OPENING and OPEN connections accept it.
					if(conn == null  || !conn.pin.equals(openReq.getPin()) 
							|| RemoteConnection.ConnStatus.CLOSING.equals(conn.status)
							|| RemoteConnection.ConnStatus.CLOSED.equals(conn.status)) {
						LOG.warn("pin or other issue");
						RemoteConnMsg req = RemoteConnMsg.newBuilder().setOpenRsp(OpenRsp.newBuilder()
								.setConnId(openReq.getConnId()).setPin(openReq.getPin())
								.setStatus(RspStatus.FAILURE).setMessage("Wrong pin/connection pair or other issue")).build();
						LOG.debug("send resp {}", req.toString() );
						try {
							session.getBasicRemote().sendObject(req);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					} else {
						// A later successful OPENREQ on the same connection replaces the earlier
						// up link.
						conn.upLink = session;
						conn.status = RemoteConnection.ConnStatus.OPEN;
						peers.put(session, openReq.getConnId());
						
						RemoteConnMsg req = RemoteConnMsg.newBuilder().setOpenRsp(OpenRsp.newBuilder()
								.setConnId(conn.connectionId).setPin(conn.pin)
								.setStatus(RspStatus.SUCCESS)).build();
						LOG.debug("send resp {}", req.toString() );
						try {
							session.getBasicRemote().sendObject(req);
							
							// The original OpenReq is relayed to the provider so it learns that an
							// opener has attached.
							conn.downLink.getBasicRemote().sendObject(m);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
			}
			break;
			case CLOSEREQ:
			case CLOSERSP: {
				try {
					LOG.debug("Close request from session {}", session.getId());
					Integer connId = peers.get(session);
					if(connId != null) {
						LOG.debug("For conn " + connId);
						RemoteConnection conn = RemoteConnection.connections.get(connId);
						// Close messages are forwarded to the other end. A CLOSEREQ with no bound
						// peer is answered here with a successful CloseRsp, and a CLOSERSP with no
						// peer is dropped.
						if(conn != null  && conn.downLink == session) {
							if(conn.upLink != null) {
								conn.upLink.getBasicRemote().sendObject(m);
							} else if(RemoteConnMsg.MsgCase.CLOSEREQ.equals(m.getMsgCase())){
								// no peer to forward to, answer the close request directly
								RemoteConnMsg closeRsp = RemoteConnMsg.newBuilder()
										.setCloseRsp(CloseRsp.newBuilder().setStatus(RspStatus.SUCCESS)).build();
								LOG.debug("Send {}", closeRsp.toString());
								try {
									session.getBasicRemote().sendObject(closeRsp);
								} catch (EncodeException | IOException e) {
									e.printStackTrace();
								}								
							}
						} else if(conn != null && conn.upLink == session) {
							if(conn.downLink != null) {
								conn.downLink.getBasicRemote().sendObject(m);
							}  else if(RemoteConnMsg.MsgCase.CLOSEREQ.equals(m.getMsgCase())){
								// no peer to forward to, answer the close request directly
								RemoteConnMsg closeRsp = RemoteConnMsg.newBuilder()
										.setCloseRsp(CloseRsp.newBuilder().setStatus(RspStatus.SUCCESS)).build();
								LOG.debug("Send {}", closeRsp.toString());
								try {
									session.getBasicRemote().sendObject(closeRsp);
								} catch (EncodeException | IOException e) {
									e.printStackTrace();
								}
							}
						}
						
						// Status trace: when the up link sends CLOSEREQ, the status becomes
						// OPENING, and the down link's CLOSERSP keeps it OPENING, so a new OPENREQ
						// can attach again. When the down link sends CLOSEREQ, the status becomes
						// CLOSING, and the up link's CLOSERSP makes it CLOSED, after which opens
						// are refused.
						if(RemoteConnMsg.MsgCase.CLOSEREQ.equals(m.getMsgCase())) {
							if(conn != null && conn.downLink == session) {
								conn.status = RemoteConnection.ConnStatus.CLOSING;
							} else if(conn != null) {
								conn.status = RemoteConnection.ConnStatus.OPENING;
							}
						}  else {
							if(conn != null && conn.downLink == session) {
								conn.status = RemoteConnection.ConnStatus.OPENING;
							} else if(conn != null) {
								conn.status = RemoteConnection.ConnStatus.CLOSED;
							}							
						}
					} else {
						LOG.warn("Conn not found ");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
			case PROVIDEREQ: {
				ProvideReq providdeReq = m.getProvideReq();
				
				RemoteConnection conn = null;
				Integer connId = peers.get(session);
				if(connId != null) {
					conn = RemoteConnection.connections.get(connId);
					// A session that is already the down link cannot provide again. A session
					// bound as the up link passes this check and gets a success response carrying
					// its existing connection's id and pin.
					if(conn.downLink.equals(session)) {
						LOG.warn("PROVIDEREQ failed, another session attached");
						RemoteConnMsg req = RemoteConnMsg.newBuilder().setProvideRsp(ProvideRsp.newBuilder()
								.setConnId(conn.connectionId).setPin(conn.pin).setStatus(RspStatus.FAILURE)).build();
						try {
							session.getBasicRemote().sendObject(req);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return;
					}
				}
				
				// A new connection is created only for an unbound session with a non-empty pin.
				// Its status starts at OPENING, so it can be opened at once.
				if(conn == null && providdeReq.getPin() != null && ! providdeReq.getPin().isEmpty() 
						&& peers.get(session) == null) {
					conn = new RemoteConnection(providdeReq.getPin());
					conn.downLink = session;
					conn.status = RemoteConnection.ConnStatus.OPENING;
					LOG.info("Add session {}", session.getId());
					peers.put(session, conn.connectionId);
				} 
				// The success response returns the generated id together with the pin, and the
				// opener needs both for OPENREQ.
				if(conn != null) {
					RemoteConnMsg req = RemoteConnMsg.newBuilder().setProvideRsp(ProvideRsp.newBuilder()
							.setConnId(conn.connectionId).setPin(conn.pin).setStatus(RspStatus.SUCCESS)).build();
					LOG.debug("send resp {}", req.toString() );
					try {
						session.getBasicRemote().sendObject(req);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					LOG.warn("PROVIDEREQ failed");
					// The failure response carries neither an id nor a pin.
					RemoteConnMsg req = RemoteConnMsg.newBuilder().setProvideRsp(ProvideRsp.newBuilder()
							.setStatus(RspStatus.FAILURE)).build();
					try {
						session.getBasicRemote().sendObject(req);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
			// These are response types that only the server sends, so receiving them from a client
			// is logged.
			case MSG_NOT_SET:
			case OPENRSP: 
			case PROVIDERSP:
				LOG.warn("unexpected request {}", m.toString());
				break;
			default:
				break;	
		}
	}
	 
	
	@OnClose
	public void onClose(Session session) throws IOException, EncodeException {
		LOG.info("{} disconnected from the device.", session.getId());
		// Sessions that never provided or opened anything have no connection to clean up.
		Integer connId = peers.get(session);
		
		if(connId == null) {
			return;
		}
		
		RemoteConnection conn = RemoteConnection.connections.get(connId);
		// Only the closing session's own entry is removed. The peer's entry stays in peers.
		peers.remove(session);
		
		// The notice is a CloseRsp with a message and no status set.
		RemoteConnMsg req = RemoteConnMsg.newBuilder().setCloseRsp(CloseRsp.newBuilder().setMessage("other end has closed")).build();
		
		// The surviving end is notified only while it is still open and no close handshake is in
		// progress.
		if(conn != null  && session.equals(conn.downLink)) {
			if(conn.upLink != null && conn.upLink.isOpen() 
					&& !RemoteConnection.ConnStatus.CLOSING.equals(conn.status) 
					&& !RemoteConnection.ConnStatus.CLOSED.equals(conn.status)) {
				conn.upLink.getBasicRemote().sendObject(req);
			}
			conn.downLink = null;
			// When the down link leaves, the connection is unregistered, so its id can no longer
			// be opened.
			RemoteConnection.connections.remove(connId);
			
		} else if(conn != null && session.equals(conn.upLink)) {
			if(conn.downLink != null && conn.downLink.isOpen() && !(RemoteConnection.ConnStatus.CLOSING.equals(conn.status) 
					|| RemoteConnection.ConnStatus.CLOSED.equals(conn.status))) {
				conn.downLink.getBasicRemote().sendObject(req);
			}
			// When the up link leaves, the connection stays registered with its status, so another
			// OPENREQ with the same pin can attach unless the status is CLOSING or CLOSED.
			conn.upLink = null;
		}
	}
}
