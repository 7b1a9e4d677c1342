/*
 * Writes M-Bus records to a Superlink C device, with an option to skip the records the superclass
 * would send to drop access rights. Every constructor leads to the four-argument one, and the
 * shorter ones supply a new SuperlinkCEncoder. The four-argument constructor binds a new
 * SuperlinkCDevice, stores the flag and only then calls initMBusCommands. Status listeners are
 * kept in a list through add and remove.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.mbus.MbusWriteRecords;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperlinkCWriteRecords extends MbusWriteRecords implements TaskStatusProvider {

    public static final Logger LOG = LoggerFactory.getLogger(SuperlinkCWriteRecords.class);
    private boolean noDropAccessRights = false;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();

    public SuperlinkCWriteRecords(Collection<IMbusRecord> records) {
        // Passes null for the access right records.
        this(new SuperlinkCEncoder(), records, null);
    }

    public SuperlinkCWriteRecords(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
        this(new SuperlinkCEncoder(), records, accessRight);
    }

    public SuperlinkCWriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
        this(encoder, records, accessRight, false);
    }

    public SuperlinkCWriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight, boolean noDropAccess) {
        super(encoder, records, accessRight, false);
        // The device and the flag are assigned before initMBusCommands() runs, so any use of them
        // during that call sees these values.
        this.setDevice(new SuperlinkCDevice());
        this.setNoDropAccessRights(noDropAccess);
        this.initMBusCommands();
}

    @Override()
    protected Encodable getEncoder() {
        return myEncoder;
    }

    /**
     * Sets the device for which the frames of this task are built.
     */
    public void setDevice(SuperlinkCDevice dev) {
        this.device = dev;
    }

    @Override
    protected Collection<IMbusRecord> dropAccessRights() {
        LOG.debug("" + this + (noDropAccessRights ? " No drop access" : " Drop access"));

        // With the flag set, a new empty list replaces the superclass's access right records;
        // otherwise the superclass builds them.
        if (noDropAccessRights) {
            LOG.debug("No drop access");
            return new ArrayList<IMbusRecord>();
        } else {
            LOG.debug("Drop access");
            return super.dropAccessRights();
        }
    }

    public void setNoDropAccessRights(boolean newValue) {
        noDropAccessRights = newValue;
        LOG.debug("" + this + (noDropAccessRights ? "No drop access" : "Drop access"));
    }

    /**
     * The list accepts duplicates, and remove takes out only the first equal entry.
     */
    public void addTaskListener(TaskStatusListener l) {
        this.listeners.add(l);
    }

    public void removeTaskListener(TaskStatusListener l) {
        this.listeners.remove(l);
    }
}
