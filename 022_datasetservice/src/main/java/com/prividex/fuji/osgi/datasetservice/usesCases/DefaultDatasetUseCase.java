package com.prividex.fuji.osgi.datasetservice.usesCases;

import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

/**
 * Interface defining operations for managing default frame datasets.
 * 
 * @param <I> The type of interface identifiers
 * @param <F> The type of frame identifiers
 */
public interface DefaultDatasetUseCase<
        I extends Enum<? extends FrameSelectInterface>,
        F extends Enum<? extends Frame> & IntegerValueEnum> {
    
    /**
     * Retrieves and displays the current dataset information.
     */
    void showDatasetData();
    
    /**
     * Inserts data into an interface column of the specified default frame.
     * 
     * @param record The frame definition to be inserted
     * @param defaultFrame The frame to be modified
     */
    void insertDataIntoInterfaceColumn(FrameDefinition<F> record, DefaultFrame<I, F> defaultFrame);
    
    /**
     * Removes data from an interface column of the specified default frame.
     * 
     * @param record The frame definition to be removed
     * @param defaultFrame The frame to be modified
     */
    void removeDataFromInterfaceColumn(FrameDefinition<F> record, DefaultFrame<I, F> defaultFrame);
    
    /**
     * Persists a default frame whose interface column has been updated.
     * 
     * @param defaultFrame The frame to be updated
     */
    void insertDataIntoInterfaceColumn(DefaultFrame<I, F> defaultFrame);
    
    /**
     * Writes the default frame configuration to the M-Bus device.
     * 
     * @param defaultFrame The frame containing updated configuration
     */
    void writeDefaultFrame(DefaultFrame<I, F> defaultFrame);
}
