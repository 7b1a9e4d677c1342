package com.prividex.fuji.osgi.datasetservice.usesCases;

import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DefaultDataListPresenter;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DefaultFrameDisplayData;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.fuji.osgi.datasetservice.entityGateway.DefaultFrameDisplayDataGateway;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.util.List;

/**
 * Implementation of default frame management operations.
 * This class handles the business logic for managing default frame tabs in the UI.
 * 
 * @param <I> The type of interface identifiers
 * @param <F> The type of frame identifiers
 */
public class DefaultFrameTabInteractors<
        I extends Enum<? extends FrameSelectInterface>,
        F extends Enum<? extends Frame> & IntegerValueEnum>
        implements DefaultDatasetUseCase<I, F> {
    
    DefaultFrameDisplayDataGateway<I, F> gateway;
    
    /**
     * The presenter responsible for displaying frame information.
     */
    public DefaultDataListPresenter<I, F> presenter;
    
    /**
     * Constructs a new DefaultFrameTabInteractors with the specified gateway.
     * 
     * @param gateway The gateway for data access
     */
    public DefaultFrameTabInteractors(DefaultFrameDisplayDataGateway<I, F> gateway) {
        // The presenter is not set here; it must be assigned before showDatasetData or the
        // column-editing methods run.
        this.gateway = gateway;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation retrieves data from the gateway and passes it to the presenter
     * for display to the user.
     */
    @Override
    public void showDatasetData() {
        // The display data and the device frames come from two separate gateway calls; nothing
        // here checks that they correspond.
        List<DefaultFrameDisplayData<I, F>> displayDataArray = gateway.fetchData();
        List<DefaultFrame<I, F>> mBusData = gateway.readDeviceData();
        presenter.presentData(displayDataArray, mBusData);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation updates the presentation and then persists the change to the device.
     */
    @Override
    public void insertDataIntoInterfaceColumn(FrameDefinition<F> record,
                                              DefaultFrame<I, F> defaultFrame) {
        // The presentation changes first and the frame is written afterwards, so a failed write
        // leaves the display ahead of the device.
        presenter.insertDefaultDataIntoInterfaceColumn(record);
        this.writeDefaultFrame(defaultFrame);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation updates the presentation and then persists the change to the device.
     */
    @Override
    public void removeDataFromInterfaceColumn(FrameDefinition<F> record,
                                              DefaultFrame<I, F> defaultFrame) {
        presenter.removeDefaultDataFromInterfaceColumn(record);
        this.writeDefaultFrame(defaultFrame);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation directly persists the change to the device without
     * updating the presentation.
     */
    @Override
    public void insertDataIntoInterfaceColumn(DefaultFrame<I, F> defaultFrame) {
        // This overload writes only; the caller must already have placed the change in
        // defaultFrame and refreshed any display.
        this.writeDefaultFrame(defaultFrame);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void writeDefaultFrame(DefaultFrame<I, F> defaultFrame) {
        gateway.writeDefaultFrameToMBus(defaultFrame);
    }
}
