package com.prividex.osgi.mbss.remote.ws;

import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbss.remote.RemoteMbssDeviceEndPoint;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.mbss.api.MBusMbssAdapter;

import java.io.IOException;
import java.net.URI;
import java.util.Observable;
import java.util.Observer;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges a local M-Bus connection to the remote server and forwards endpoint state changes to the
 * UI observer.
 */
public class RemoteDevice implements Observer {
	private static final Logger LOG = LoggerFactory.getLogger(RemoteDevice.class);
	
	public static final String SERVER = "wss://remote-server.example/ws/remote-mbss-srv";
	private TranslatorFactoryService translatorFactory;
	
	private MBusMbssAdapter mma;
	private ClientManager deviceMgr;
	private RemoteMbssDeviceEndPoint device;
	private MBusConnection conn;
	private Session devSession;
	private Observer UIObserver; // this is listening to the events produced by this class.
	private Boolean connected = false;
	

	public RemoteDevice(MBusConnection mbusConn, TranslatorFactoryService translatorFactory, Observer UIObserver) {
		conn = mbusConn;
		this.translatorFactory = translatorFactory;
		this.UIObserver = UIObserver;
	}
	

	/**
	 * Enables a remote connection
	 * 
	 * @param pin
	 * 				Password to be used for the connection
	 * @param server
	 * 				Url of the remotemssserver
	 * @return
	 * 				Returns the remote connection id as a description
	 */
	public String enableRemoteConnection(String pin, String server) {
		// Returns "" on failure; any failure also tears down the whole connection.
		String msg = "";
		String connIdStr = "";
		
		// An empty server string falls back to the default SERVER. A null server throws
		// NullPointerException.
		if (server.equals("")){
			server=SERVER;
		}
		
		mma = new MBusMbssAdapter(conn);
		device = new RemoteMbssDeviceEndPoint(mma, this);

		deviceMgr = ClientManager.createClient();
		try {
			mma.open(null);
			setConnected(mma.isOpen());
			System.out.printf("is the connection open? "+ mma.isOpen());
			devSession = deviceMgr.connectToServer(device, new URI(server));
			Thread.sleep(1000L );
			LOG.debug("Connect device with pin");
			int connId = device.connect(pin);
			LOG.debug("Connection id : {}", connId);
			
			// The id is shown in base 36, for example 1295 becomes "zz". WebsocketConfigurator
			// parses it back with radix 36.
			connIdStr = Integer.toString(connId, 36);

		} catch (Exception e) {
			disableRemoteConnection();
			e.printStackTrace();
			
		} finally {
			// After this call, connected reflects only whether the websocket session is open, not
			// the M-Bus adapter state.
			setConnected(devSession != null && devSession.isOpen());
		}
		
		return connIdStr;
	}


	/**
	 * Disables a remote connection
	 * 
	 */
	public void disableRemoteConnection() {
		try {
			System.out.printf("Close device\n");
			if (devSession != null && devSession.isOpen()) {
				device.disconnect();
				devSession.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, "User closed the connection"));;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleanup always closes the adapter and the underlying M-Bus connection, even if
			// closing the session failed.
			if (deviceMgr != null) {
				deviceMgr.shutdown();
				deviceMgr = null;
			}
			device = null;
			if (mma != null) {
				mma.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		if(devSession != null) {
			try {
				devSession.close(); //ensure that it is closed
			} catch (IOException e) {
				e.printStackTrace();
			}
			setConnected(devSession.isOpen());
		}
	}
	/**
	 * Returns the MBusMbssAdapter being used
	 * 
	 * @return
	 * 			The MBusMbssAdapter
	 */
	public MBusMbssAdapter getMBusMbssAdapter() {
		return mma;
	}
	
	/**
	 * Returns if the websocket connection is created
	 * @return
	 * 			Returns true if the remote connection is open
	 * 
	 */
	public Boolean getConnected() {
		if (devSession != null){
			setConnected(devSession.isOpen());
		}
		
		return connected;
	}


	/**
	 * Sets the status of the remote connection
	 * @param connected
	 *                       
	 */
	public void setConnected(Boolean connected) {
		this.connected = connected;
	}

	public String getDefaultServer(){
		return SERVER;
	}

	@Override
	public void update(Observable o, Object arg) {
		if (UIObserver != null)
			UIObserver.update(o, arg);
		
		// Any state other than CLOSED is only forwarded. A non-State arg throws ClassCastException
		// after the UI has already been notified.
		switch ((RemoteMbssDeviceEndPoint.State)arg) {
		case CLOSED:
			disableRemoteConnection();
		}
	}
}
