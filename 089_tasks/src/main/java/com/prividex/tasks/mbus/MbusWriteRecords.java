/*
 * A write task that sends a set of M-Bus records to a device, building on
 * AbstractMbusWriteRecords. The constructors add the password keys to the shared dropSet and store
 * the encoder, the records as a RecordHashSet and the access right records. They then call
 * initMBusCommands unless init is false. dropAccessRights turns the access rights into at most one
 * record, which writes FFFFFFFF to the installer password key.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder739;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a device task that writes a list of records on a Mbus device
 *
 */
public class MbusWriteRecords extends AbstractMbusWriteRecords implements TwoWayMBusDeviceTask, MBusDataSource {

	// SLF4j
	public static final Logger LOG = LoggerFactory.getLogger(MbusWriteRecords.class);
		
	public MbusWriteRecords(Collection<IMbusRecord> records) {
		this(null, records);
	}

	public MbusWriteRecords(Encodable encoder, Collection<IMbusRecord> records) {
		this(encoder, records, null);
	}

	public MbusWriteRecords(final Encodable encoder, final Collection<IMbusRecord> records, final Collection<IMbusRecord> accessRight) {
		this(encoder, records, accessRight, true);
	}

	/**
	 * Passing init as false skips initMBusCommands, so the constructor queues no commands.
	 */
	public MbusWriteRecords(final Encodable encoder, final Collection<IMbusRecord> records, final Collection<IMbusRecord> accessRight, boolean init) {
        // dropSet is static, so every construction adds the same three keys again; because it is a
        // set, it keeps one copy of each.
        dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
        dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
        dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());
		this.myEncoder = encoder;
        this.myRecords =  new RecordHashSet(records);
		this.myAccessRight = accessRight;
		this.supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
		this.supportedConnList.add(MBusConnection.class);
		if (init) {
			initMBusCommands();
		}
	}

	@Override
	protected Encodable getEncoder() {
		// Falls back to Encoder739 when no encoder was given, and keeps that instance so later
		// calls return the same object.
		if (myEncoder == null) {
			myEncoder = new Encoder739();
		}
		return myEncoder;
	}

	/**
	 * Shared by all instances. It holds the keys of the access right records that trigger the
	 * FFFFFFFF entry.
	 */
	static Set<IMbusKey> dropSet = new HashSet<IMbusKey>();

	/**
	 * Removes access rights required to write data on the meter
	 */
    @Override
    protected Collection<IMbusRecord> dropAccessRights() {
        Collection<IMbusRecord> ret = new ArrayList<IMbusRecord>();
        LOG.debug("Drop access");
        if (this.myAccessRight != null) {
            for (IMbusRecord record : this.myAccessRight) {
                //dropping information about installer and user access
                if (dropSet.contains(record.getKey())) {
                    //adding word FFFFFFFF instead of absolute access rights in access code user
                    ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_323.getKey(), "FFFFFFFF"));
                    // Stops at the first match, so only one FFFFFFFF record is produced even when
                    // several access rights match.
                    break;
                }
            }
        }
        // The result is empty when myAccessRight is null or no record's key is in dropSet. For
        // example, access rights holding the manufacturer password key yield one record for the
        // installer password key set to FFFFFFFF.
        return ret;
    }
}
