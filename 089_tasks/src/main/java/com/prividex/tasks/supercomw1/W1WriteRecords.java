/*
 * Writes a collection of M-Bus records to a SuperCom W1 device by reusing the generic M-Bus write
 * task, fixing the device type and optionally keeping access rights. Constructors chain down to
 * the four-argument one, which installs a fresh SupercomW1Device, records the access-rights choice
 * and then builds the M-Bus commands. Task status listeners can be registered and removed.
 */
package com.prividex.tasks.supercomw1;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.tasks.sontexradio.SupercomW1Device;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task that writes M-Bus records to a SuperCom W1 device.
 * 
 *
 */
public class W1WriteRecords extends MbusWriteRecords implements TaskStatusProvider {

	public static final Logger LOG = LoggerFactory.getLogger(W1WriteRecords.class);
	private boolean noDropAccessRights = false;
	private ArrayList<TaskStatusListener> listeners = new ArrayList<>();

	public W1WriteRecords(Collection<IMbusRecord> records) {
		// Uses a new W1Encoder and no access-right records, and leaves noDropAccess false.
		this(new W1Encoder(), records, null);
	}

	public W1WriteRecords(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
		this(new W1Encoder(), records, accessRight);
	}

	public W1WriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
		this(encoder, records, accessRight, false);
	}
	
	public W1WriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight, final boolean noDropAccess) {
		// Any device the parent sets is replaced right below; initMBusCommands is called only
		// after the device and the flag are in place.
		super(encoder, records, accessRight, false);
		SupercomW1Device dev = new SupercomW1Device();
		setDevice(dev);
		setNoDropAccessRights(noDropAccess);
		initMBusCommands();
	}

	public void setDevice(final SupercomW1Device dev) {
		device = dev;
	}
	
	@Override
	protected Collection<IMbusRecord> dropAccessRights() {
		LOG.debug("" + this + (noDropAccessRights? " No drop access" : " Drop access" ));
		// When the flag is set, a new empty list is returned instead of the access-right records
		// the parent would drop, so nothing is dropped.
		if (noDropAccessRights) {
			LOG.debug("No drop access");
			return new ArrayList<>();
		}else LOG.debug("Drop access");
		return super.dropAccessRights();
	}
	
	public void setNoDropAccessRights(final boolean newValue) {
		noDropAccessRights = newValue;
		LOG.debug("" + this + (noDropAccessRights? "No drop access" : "Drop access" ));
	}
	
	@Override
	protected Encodable getEncoder() {
		// Returns the encoder field held by the parent class.
		return myEncoder;
	}

	public void addTaskListener(TaskStatusListener l) {
		listeners.add(l);
	}
	public void removeTaskListener(TaskStatusListener l) {
		listeners.remove(l);
	}
}
