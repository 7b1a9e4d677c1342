package com.prividex.fuji.osgi.datalog.api;

import com.prividex.osgi.details.api.DetailedItemsService;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

/**
 * Service providing the datalog items and their memory allocation.
 */
public interface DatalogService <T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends DetailedItemsService<T>{


	/**
	 * Property event names used for table update and datalog ready notifications.
	 */
	public static final String PropertyEventUpdateTable = "UpdateTable";
	public static final String PropertyEventDatalogReady = "DatalogReady";
	
	
	
	/**
	 * Sets the total device memory and the free memory available for datalogging.
	 */
	public void setMemoryAllocation(Integer deviceTotalMemory, Integer freeMemory);

    /**
     * Retrieves an Integer value with the total storage this datalog has.
     */
    public int getDeviceStorage();  
    
}
