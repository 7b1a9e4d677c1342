package com.prividex.fuji.osgi.datasetservice.usesCases;

import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.tasks.devices.api.MbusRecordId;

/**
 * Interface defining operations for managing custom frame datasets.
 * 
 */
public interface CustomDatasetUseCase {
    
    /**
     * Retrieves and displays the current dataset information.
     */
    void showDatasetData();
    
    /**
     * Inserts data into a column of the specified custom frame.
     * 
     * @param record The MbusRecordId to be inserted
     * @param customFrame The frame to be modified
     * @param column The column index where data should be inserted
     */
    void insertDataIntoFrameColumn(MbusRecordId record, CustomFrame customFrame, int column);
    
    /**
     * Removes data from a column of the specified custom frame.
     * 
     * @param record The MbusRecordId to be removed
     * @param customFrame The frame to be modified
     */
    void removeDataFromFrameColumn(MbusRecordId record, CustomFrame customFrame);
    
    /**
     * Writes the custom frame configuration to the M-Bus device.
     * 
     * @param customFrame The frame containing updated configuration
     */
    void writeCustomFrame(CustomFrame customFrame);
}
