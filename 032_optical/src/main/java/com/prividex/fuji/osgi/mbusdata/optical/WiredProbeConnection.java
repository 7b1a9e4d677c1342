/*
 * A serial wired probe that also acts as a connection and hands out a single M-Bus adapter built
 * over itself.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.mbuscomm.datalink.FilteredPhysical;
import com.prividex.mbuscomm.datalink.WiredProbe;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusConnectionProvider;
import com.prividex.tasks.mbus.OpticalProbeAdapter;

import javax.microedition.io.Connection;

/**
 * A wired probe that lazily provides an M-Bus connection through an
 * optical probe adapter.
 */
public class WiredProbeConnection extends WiredProbe implements Connection, MBusConnectionProvider {

	private OpticalProbeAdapter mbusConn;
	
	
	public WiredProbeConnection(PhysicalSerial serial, Baudrate baudrate, FilteredPhysical.FilterMode filter) {
		super(serial, baudrate, filter);
	}
	
	/**
	 * Creates the adapter on the first call and returns the same instance on every later call, so
	 * all callers share it.
	 */
	public MBusConnection getMBusConnection() {
		if(mbusConn == null){
			mbusConn = new OpticalProbeAdapter(this);
		}
		return mbusConn;
	}

}
