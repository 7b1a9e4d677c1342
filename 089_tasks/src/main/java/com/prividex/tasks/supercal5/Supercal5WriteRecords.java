/*
 * Builds write-record jobs for the meter on top of MbusWriteRecords. The four short constructors
 * differ in two ways: whether the Supercal5Encoder is built from a connection supplier or from the
 * records themselves, and whether an access-right collection is given. When none is given, null is
 * passed instead. All of them delegate to the last constructor.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.tasks.sontexradio.Supercal5Device;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Supercal5WriteRecords extends MbusWriteRecords {

	public static final Logger LOG = LoggerFactory.getLogger(Supercal5WriteRecords.class);

	public Supercal5WriteRecords(Collection<IMbusRecord> records, ParametrizedSupplier<IMbusRecord, String> conn) {
		this(new Supercal5Encoder(conn), records, null);
	}

	public Supercal5WriteRecords(Collection<IMbusRecord> records) {
		this(new Supercal5Encoder(records), records, null);
	}

	public Supercal5WriteRecords(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight,
								 ParametrizedSupplier<IMbusRecord, String> conn) {

		this(new Supercal5Encoder(conn), records, accessRight);
	}

	public Supercal5WriteRecords(Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
		this(new Supercal5Encoder(records), records, accessRight);
	}

	public Supercal5WriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight) {
		super(encoder, records, accessRight);

		// Every instance starts with a fresh Supercal5Device, which setDevice can replace later.
		Supercal5Device dev = new Supercal5Device();
		setDevice(dev);
	}

	@Override
	protected Encodable getEncoder() {
		// Hands back the inherited myEncoder field directly.
		return this.myEncoder;
	}

	public void setDevice(Supercal5Device dev) {
		this.device = dev;
	}

}
