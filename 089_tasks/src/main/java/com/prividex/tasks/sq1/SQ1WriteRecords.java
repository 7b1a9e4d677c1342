/*
 * Provides the write-records task for the SQ1 meter on top of MbusWriteRecords. The constructors
 * chain down to one that sets a Superaqua1Device as the target and records whether access rights
 * are kept. By default it encodes with a new SQ1Encoder and passes no access-right records.
 * dropAccessRights either defers to the parent or, when the flag is set, returns an empty
 * collection. Task status listeners are kept in a list through the add and remove methods.
 */
package com.prividex.tasks.sq1;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.tasks.sontexradio.Superaqua1Device;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQ1WriteRecords extends MbusWriteRecords implements TaskStatusProvider {
	
	public static final Logger LOG = LoggerFactory.getLogger(SQ1WriteRecords.class);

	private boolean noDropAccessRights = false;
	
	private ArrayList<TaskStatusListener> listeners = new ArrayList<>();
	
	public SQ1WriteRecords(Collection<IMbusRecord> records) {
		this(new SQ1Encoder(), records, null);
	}
	
	public SQ1WriteRecords(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
		this(new SQ1Encoder(), records, accessRight);
	}
	
	public SQ1WriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
		this(encoder, records, accessRight, false);
	}

	public SQ1WriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight, boolean noDropAccess) {
		super(encoder, records, accessRight, false);
		Superaqua1Device dev = new Superaqua1Device();
		setDevice(dev);
		setNoDropAccessRights(noDropAccess);
 		// Runs last, so the device and the access-rights flag are already set when
 		// initMBusCommands runs.
 		initMBusCommands();
	}

	@Override
	protected Encodable getEncoder() {
		return myEncoder;
	}

	public void setDevice(Superaqua1Device dev){
		super.device = dev;
	}
	
	@Override
	protected Collection<IMbusRecord> dropAccessRights() {
		LOG.debug("" + this + (noDropAccessRights?" No drop access":" Drop access"));
		// An empty new list means no access-right records are dropped; the parent's result is used
		// only when the flag is false.
		if (noDropAccessRights) {
			LOG.debug(noDropAccessRights?"No drop access":"Drop access");
			//return empty collection - no access rights will be dropped
			return new ArrayList<>();
		}
		LOG.debug("Drop access");
		return super.dropAccessRights();
	}
	
	public void setNoDropAccessRights(boolean newValue) {
		noDropAccessRights = newValue;
		LOG.debug(""+this+(noDropAccessRights?"No drop access":"Drop access"));
	}

	public void addTaskListener(TaskStatusListener l) {
		listeners.add(l);
	}

	public void removeTaskListener(TaskStatusListener l) {
		listeners.remove(l);
	}

}
