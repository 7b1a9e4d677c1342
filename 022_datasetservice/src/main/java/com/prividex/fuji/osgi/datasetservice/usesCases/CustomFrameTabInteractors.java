package com.prividex.fuji.osgi.datasetservice.usesCases;

import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.CustomDataListPresenter;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DatasetDisplayData;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datasetservice.entityGateway.DatasetDisplayDataGateway;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of custom frame management operations.
 * Handles business logic for reading, updating, and managing custom frame configurations.
 * 
 */
public class CustomFrameTabInteractors implements CustomDatasetUseCase {
    
    DatasetDisplayDataGateway gateway;
    
    /**
     * The presenter responsible for displaying dataset information.
     */
    public CustomDataListPresenter presenter;
    
    /**
     * Constructs a new CustomFrameTabInteractors with the specified gateway.
     * 
     * @param gateway The gateway for data access
     */
    public CustomFrameTabInteractors(DatasetDisplayDataGateway gateway) {
        // The presenter must be assigned separately before any method that uses it is called.
        this.gateway = gateway;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation retrieves custom frames from the device, processes them
     * to ensure proper names, and presents them to the user interface.
     */
    @Override
    public void showDatasetData() {
        // Frames are processed in device order, so each display entry lines up with the frame at
        // the same index in mBusData.
        List<DatasetDisplayData> displayDataArray = new ArrayList<>();
        List<CustomFrame> mBusData = gateway.readDeviceCustomFrames();
        
        for (CustomFrame customFrame : mBusData) {
            // A null, empty or whitespace-only name is replaced; e.g. frame ID 3 becomes "Custom
            // Frame 3". The frame object itself is renamed, so the presenter sees the new name in
            // both lists.
            if (customFrame.getCustomFrameName() == null ||
                    customFrame.getCustomFrameName().trim().length() == 0) {
                customFrame.setCustomFrameName("Custom Frame " + customFrame.getID());
            }
            
            List<MbusRecordId> datasetData = gateway.getFrameMbusRecords(customFrame.getID());
            
            // Handle encryption marker records
            MbusRecordId encStartId = datasetData.stream()
                    .filter(rid -> rid.isEncryptionStart())
                    .findFirst()
                    .orElse(null);
                    
            // Only the first start and first end marker are taken; either may be null when the
            // frame has none.
            MbusRecordId encEndId = datasetData.stream()
                    .filter(rid -> rid.isEncryptionEnd())
                    .findFirst()
                    .orElse(null);
                    
            // A copy is filtered so the markers can be tested for without yet touching the list
            // that is displayed.
            List<MbusRecordId> testDataset = new ArrayList<>(datasetData);
            testDataset.removeIf(v -> (v.isEncryptionEnd() || v.isEncryptionStart()));
            
            if (testDataset.isEmpty()) {
                // A frame holding only markers is shown as empty; its markers are dropped and are
                // never set on the frame.
                datasetData.removeIf(v -> (v.isEncryptionEnd() || v.isEncryptionStart()));
            } else {
                // Keep the encryption markers only if the frame has other records
                customFrame.setEncStartId(encStartId);
                // Markers stay in datasetData here, so the display list still contains them
                // alongside the other records.
                customFrame.setEncEndId(encEndId);
            }
            
            DatasetDisplayData dsdd = new DatasetDisplayData(datasetData, customFrame);
            displayDataArray.add(dsdd);
        }
        
        // Throws NullPointerException if presenter was not assigned, because the constructor
        // leaves it unset.
        presenter.presentData(displayDataArray, mBusData);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation adds the data to the UI presentation and persists the changes
     * to the device.
     */
    @Override
    public void insertDataIntoFrameColumn(MbusRecordId record, CustomFrame customFrame, int column) {
        // The presenter is updated before the device write, so the display already shows the
        // change if the write then fails.
        presenter.insertCustomDataIntoFrameColumn(record, column);
        this.writeCustomFrame(customFrame);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation removes the data from the UI presentation and persists the changes
     * to the device.
     */
    @Override
    public void removeDataFromFrameColumn(MbusRecordId record, CustomFrame customFrame) {
        presenter.removeCustomDataFromFrameColumn(record);
        this.writeCustomFrame(customFrame);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void writeCustomFrame(CustomFrame customFrame) {
        gateway.writeCustomFrameToMBus(customFrame);
    }
}
