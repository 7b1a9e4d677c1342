/*
 * Reuses the W2-L write task unchanged except for the device, which is replaced by a
 * SupercomW1LDevice once the parent constructor has returned.
 */
package com.prividex.tasks.w2l;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.tasks.sontexradio.SupercomW1LDevice;

import java.util.Collection;

/**
 * The Supercom W2-L write task, for a Supercom W1-L device.
 */
public class SupercomW1LWriteRecords extends SupercomW2LWriteRecords {

	public SupercomW1LWriteRecords(Encodable encoder, Collection<IMbusRecord> records, Collection<IMbusRecord> accessRight, boolean noDropAccess) {
		super(encoder, records, accessRight, noDropAccess);
		setDevice(new SupercomW1LDevice());
	}

	/**
	 * An overload taking the W1-L device type, which sets the inherited device field.
	 */
	public void setDevice(SupercomW1LDevice dev) {
		device = dev;
	}
}
