package com.prividex.osgi.accesslevel.api;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;

/**
 * Gives the records (passwords) a connection sends to the device before reading or writing, so
 * that the device grants the access level they open.
 */
public interface AccessLevelService {

	/**
	 * @param conn the connection that asks
	 * @return the access records for that connection, or null when it needs none
	 */
	Collection<IMbusRecord> getAccessLevelRecords(MBusDataConnection conn);
}
