/*
 * Writes a collection of M-Bus records to a Prividex 566 device, using an HCAEncoder unless
 * another encoder is given. It can be told to keep access rights instead of returning the base
 * class's set of rights to drop. Status listeners can be registered and removed.
 */
package com.prividex.tasks.hca;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.tasks.sontexradio.Prividex566Device;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HCAWriteRecords extends MbusWriteRecords implements  TaskStatusProvider{
	public static final Logger LOG = LoggerFactory
			.getLogger(HCAWriteRecords.class);
	private boolean noDropAccessRights = false;

	private ArrayList<TaskStatusListener> listeners = new ArrayList<>();

	public HCAWriteRecords(Collection<IMbusRecord> records) {
		this(new HCAEncoder(), records, null);
	}

	public HCAWriteRecords(Collection<IMbusRecord> records,Collection<IMbusRecord> accessRight) {
		this(new HCAEncoder(), records,accessRight);
	}
	public HCAWriteRecords(Encodable encoder,Collection<IMbusRecord> records,Collection<IMbusRecord> accessRight) {
		this(encoder,records,accessRight, false);
	}
	/**
	 * The device and the no-drop flag are set before initMBusCommands runs, so that step sees the
	 * 566 device. The super call always gets false as its fourth argument, whatever noDropAccess
	 * holds.
	 */
	public HCAWriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight, boolean noDropAccess) {
		super(encoder, records, accessRight, false);
		Prividex566Device dev = new Prividex566Device();
		setDevice(dev);
		setNoDropAccessRights(noDropAccess);
		
		initMBusCommands();
	}
	
	@Override
	protected Encodable getEncoder() {
		return myEncoder;
	}

	public void setDevice(Prividex566Device dev) {		
		device = dev;
	}
	
	/**
	 * With the flag set, this returns a fresh empty list, so no access rights are dropped;
	 * otherwise it defers to the base class.
	 */
	@Override
	protected Collection<IMbusRecord> dropAccessRights(){
		LOG.debug("" +this+(noDropAccessRights?" No drop access":" Drop access"));
		if (noDropAccessRights) {
			LOG.debug("No drop access");
			return new ArrayList<>();
		}
		LOG.debug("Drop access");
		return super.dropAccessRights();
	}
	
	public void setNoDropAccessRights(boolean newValue) {	
		this.noDropAccessRights = newValue;
		
		LOG.debug("" +this+(noDropAccessRights?"No drop access":"Drop access"));
	}

	/**
	 * Listeners are kept in a plain list, so the same listener can be added twice, and each remove
	 * takes out only one entry.
	 */
	public void addTaskListener(TaskStatusListener listener){
		listeners.add(listener);
	}

	public void removeTaskListener(TaskStatusListener listener){
		listeners.remove(listener);
	}

}
