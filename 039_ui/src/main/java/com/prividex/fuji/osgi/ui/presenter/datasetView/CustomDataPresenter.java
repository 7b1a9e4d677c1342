/*
 * Fills a table of custom frames and, when a row is selected, loads that frame's configuration
 * into the view's selection lists. loadData hands the work to the interactor. presentData sets up
 * the table and its selection listener, and the insert and remove methods edit the selected row's
 * frame list in place. The view and interactor must be set through their setters before any other
 * call, because every method dereferences one of them.
 */
package com.prividex.fuji.osgi.ui.presenter.datasetView;

import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.CustomDataListPresenter;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DatasetDisplayData;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datasetservice.usesCases.CustomDatasetUseCase;
import com.prividex.fuji.osgi.ui.dataset.CustomFramePane;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CustomDataPresenter implements DatasetListEventHandler, CustomDataListPresenter {

    private CustomFramePane view;
    private  CustomDatasetUseCase interactor;

    @Override
    public void loadData() {
        interactor.showDatasetData();
    }

    public void presentData(List<DatasetDisplayData> displayData, List<CustomFrame> mBusData) {
        ObservableList<CustomFrame> customFrames = FXCollections.observableArrayList(mBusData);
        boolean hasCustomFramesSet = false;
        view.getCustomFramesTableView().setItems(customFrames);
        // Each change of selection first rebuilds the memory bar, then loads lists only for
        // display entries whose custom frame equals the new row. A cleared selection passes null,
        // which matches nothing under the equals contract, so the lists stay as they were.
        view.getCustomFramesTableView().getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {
            view.createMemoryBar();
            for (DatasetDisplayData ddd : displayData) {
                if (ddd.getCustomFrame().equals(newVal)) {
                    view.getFrameConfigurationSelectionListsModule().loadData(ddd.getAvailableCustomFrames(), newVal.getFrames());
                    view.getFrameConfigurationSelectionListsModule().setSelectedCustomFrame(newVal);
                    // The first item is chosen only when the loaded list has no selection yet, so
                    // one entry stays highlighted.
                    if (view.getFrameConfigurationSelectionListsModule().getSelectedValuesListView().getSelectionModel().getSelectedIndex() < 0) {
                        view.getFrameConfigurationSelectionListsModule().selectListViewFirstItem();
                    }

                }
            }
        });
    }

    public CustomDatasetUseCase getInteractor() {
        return interactor;
    }

    public void setInteractor(CustomDatasetUseCase interactor) {
        this.interactor = interactor;
    }

    public void setView(CustomFramePane datasetView) {
        this.view = datasetView;
    }

    /**
     * Requires a selected row; with none the selected item is null and the call throws. index must
     * lie within 0..size.
     */
    public void insertCustomDataIntoFrameColumn(MbusRecordId record, int index) {
            view.getCustomFramesTableView().getSelectionModel().getSelectedItem().getFrames().add(index, record);
        // Refresh redraws the rows, since the table's items list itself did not change.
        view.getCustomFramesTableView().refresh();
    }

    public void removeCustomDataFromFrameColumn(MbusRecordId record) {
            // Removes the first equal record, and does nothing if the frame lacks it.
            view.getCustomFramesTableView().getSelectionModel().getSelectedItem().getFrames().remove(record);
        view.getCustomFramesTableView().refresh();
    }
}
