package com.prividex.tasks.w2l;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.tasks.sontexradio.SupercomW2LDevice;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SupercomW2LWriteRecords is MbusWriteRecords with a bit different aproach.
 *
 * It is basically a collection of values to write to the device.
 */
public class SupercomW2LWriteRecords extends MbusWriteRecords implements TaskStatusProvider {
    /**
     * Shared by every instance; the debug lines below print the instance so that messages from
     * several write tasks can be told apart.
     */
    public final static Logger LOG = LoggerFactory.getLogger(SupercomW2LWriteRecords.class);

    /**
     * When true, dropAccessRights() returns an empty list instead of the parent's records. The
     * four-argument constructor sets it through setNoDropAccessRights.
     */
    private boolean noDropAccessRights = false;
    /**
     * Listeners are only held here; this class only adds and removes them.
     */
    private ArrayList<TaskStatusListener> listeners = new ArrayList<>();

    /**
     * Create MbusWriteRecords object with no access records
     * @param records Records to send
     */
    public SupercomW2LWriteRecords(Collection<IMbusRecord> records) {
        // Passes null for access rights, so no access records are sent before the write.
        this(new SupercomW2LEncoder(), records, null);
    }

    /**
     * Create MbusWriteRecords. Define all records and access records that are going to be send to a device.
     * 1. Define access records. If the device is write protect, send access records. Else send null or empty.
     * 2. Define list of records to be written. Records list should contain only records from readResult.
     * 3. We need encoder
     * 4. execute it in the queue
     * @param records Records to send
     * @param accessRight Null or Empty list if no access right needed or list of access right records
     */
    public SupercomW2LWriteRecords(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
        // Uses a new SupercomW2LEncoder, so each task gets its own encoder instance.
        this(new SupercomW2LEncoder(), records, accessRight);
    }

    /**
     * Create MbusWriteRecords. Define all records and access records that are going to be send to a device.
     * 1. Define access records. If the device is write protect, send access records. Else send null or empty.
     * 2. Define list of records to be written. Records list should contain only records from readResult.
     * 3. We need encoder
     * 4. execute it in queue
     * @param records Records to send
     * @param accessRight Null or Empty list if no access right needed or list of access right records
     */
    public SupercomW2LWriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
        this(encoder, records, accessRight, false);
    }

    /**
     * Create MbusWriteRecords. Define all records and access records that are going to be send to a device.
     * 1. Define access records. If the device is write protect, send access records. Else send null or empty.
     * 2. Define list of records to be written. Records list should contain only records from readResult.
     * 3. We need encoder
     * 4. execute it in the queue
     * @param records Records to send
     * @param accessRight Null or Empty list if no access right needed or list of access right records
     * @param noDropAccess no drop access rights in send
     */
    public SupercomW2LWriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight, boolean noDropAccess) {
        // The parent is always built with false here. The caller's noDropAccess flag is applied
        // only afterwards, through setNoDropAccessRights.
        super(encoder, records, accessRight, false);

        // The device must be set before initMBusCommands() runs, because the commands are built
        // after the device, encoder and records are in place.
        SupercomW2LDevice dev = new SupercomW2LDevice();
        setDevice(dev);
        setNoDropAccessRights(noDropAccess);
        // Must stay last, so that the device and the access-rights flag are already set when the
        // commands are built.
        initMBusCommands();
    }

    /**
     * Returns the encoder held in the parent's field rather than building a new one.
     */
    @Override
    protected Encodable getEncoder() {
        return myEncoder;
    }

    public void setDevice(SupercomW2LDevice dev) {
        device = dev;
    }

    /**
     * With noDropAccessRights set, an empty list is returned, so no drop-access records are sent
     * after the write. Otherwise the parent decides.
     */
    @Override
    protected Collection<IMbusRecord> dropAccessRights() {
        LOG.debug("" + this + (noDropAccessRights ? " No drop access" : " Drop access"));
        if (noDropAccessRights) {
            LOG.debug("No drop access");
            return new ArrayList<IMbusRecord>();
        } else {
            LOG.debug("Drop access");
            return super.dropAccessRights();
        }
    }

    /**
     * Only stores the flag and logs it. Call it before dropAccessRights() is used for the change
     * to take effect.
     */
    public void setNoDropAccessRights(boolean newValue) {
        this.noDropAccessRights = newValue;
        LOG.debug("" + this + (noDropAccessRights ? "No drop access" : "Drop access"));
    }

    public void addTaskListener(TaskStatusListener l) {
        listeners.add(l);
    }

    public void removeTaskListener(TaskStatusListener l) {
        listeners.remove(l);
    }
}
