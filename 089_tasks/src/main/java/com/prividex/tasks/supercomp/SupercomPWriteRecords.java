/*
 * Writes M-Bus records through the shared M-Bus write task, but with a Supercom P device and an
 * option to keep the access-rights records. The constructor passes false to the base class, then
 * sets the device and noDropAccessRights itself before it builds the commands.
 */
package com.prividex.tasks.supercomp;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.tasks.sontexradio.SupercomPDevice;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task that writes M-Bus records to a Supercom P device.
 */
public class SupercomPWriteRecords extends MbusWriteRecords {

	public static final Logger LOG = LoggerFactory.getLogger(SupercomPWriteRecords.class);
	private boolean noDropAccessRights = false;

	public SupercomPWriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight, final boolean noDropAccess) {
		super(encoder, records, accessRight, false);
		setDevice(new SupercomPDevice());
		noDropAccessRights = noDropAccess;
		// The device and the access-rights flag are set before the commands are built.
		initMBusCommands();
	}

	public void setDevice(final SupercomPDevice dev) {
		device = dev;
	}

	/**
	 * Whether a read after each sent pdu checks the answer for error records. The commands are
	 * built again by undoWork, so call it after changing this.
	 */
	public void setCheckRecordsForErrors(final boolean check) {
		checkErrorRecords = check;
	}

	@Override
	protected Collection<IMbusRecord> dropAccessRights() {
		// With the flag set, this returns a new empty list instead of the base class's
		// access-rights records.
		if (noDropAccessRights) {
			LOG.debug("No drop access");
			return new ArrayList<>();
		}
		return super.dropAccessRights();
	}

	@Override
	protected Encodable getEncoder() {
		// Gives the inherited myEncoder field as it is.
		return myEncoder;
	}
}
