/*
 * Fills a table of default frames, one per interface, and a tile pane of check boxes for the frame
 * definitions that can be chosen. presentData gives each default frame the frames already selected
 * for the same interface, then builds the check boxes. The insert and remove methods edit the
 * frame list of the selected table row. The view and interactor must be set through the setters
 * before any other call.
 */
package com.prividex.fuji.osgi.ui.presenter.datasetView;

import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DefaultDataListPresenter;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DefaultFrameDisplayData;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.fuji.osgi.datasetservice.usesCases.DefaultDatasetUseCase;
import com.prividex.fuji.osgi.ui.dataset.DefaultFramePane;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.CheckBox;

public class DefaultDataPresenter<I extends Enum<? extends FrameSelectInterface>, F extends Enum<? extends Frame> & IntegerValueEnum> implements DatasetListEventHandler, DefaultDataListPresenter<I, F> {

    private DefaultFramePane<I, F> view;
    private DefaultDatasetUseCase<I, F> interactor;

    @Override
    public void loadData() {
        interactor.showDatasetData();
    }

    public void presentData(List<DefaultFrameDisplayData<I, F>> displayData, List<DefaultFrame<I, F>> mBusSelectedDefaultFrames) {
        ObservableList<DefaultFrame<I, F>> defaultFrames = FXCollections.observableArrayList();
        boolean hasDefaultFramesSet = false;
        for (DefaultFrameDisplayData<I, F> data : displayData) {
            DefaultFrame<I, F> df = data.getDefaultFrame();
            // Display entries without a default frame are skipped and get no table row.
            if (df != null) {
                // Take the frames already selected for this interface, or start with none
                List<FrameDefinition<F>> mBusSelectedFrames = mBusSelectedDefaultFrames.stream().filter(d -> d.getInterface() == df.getInterface()).findFirst().isPresent() ? mBusSelectedDefaultFrames.stream().filter(d -> d.getInterface() == df.getInterface()).findFirst().get().getFrames() : new ArrayList<>();
                // For example, with selections for interfaces A and B, a frame for C gets an empty
                // list, while a frame for A gets the list of the first A selection.
                df.setFrames(mBusSelectedFrames);
                defaultFrames.add(df);
            }
        }
        view.getDefaultFramesTableView().setItems(defaultFrames);
        view.setNodes(displayData);
        // Only the first entry whose available frames are not null builds the check boxes, and the
        // flag stops later entries from clearing and refilling the pane. For example, entries with
        // null, [x, y] and [z] give boxes x and y. If every entry has null, the pane keeps its old
        // boxes.
        for (DefaultFrameDisplayData<I, F> datasetDisplayData : displayData) {
            if (datasetDisplayData.getAvailableDefaultFrames() != null) {
                if (!hasDefaultFramesSet) {
                    view.getDefaultFramesTilePane().getChildren().clear();
                    for (FrameDefinition<F> record : datasetDisplayData.getAvailableDefaultFrames()) {
                        CheckBox cb = new CheckBox(record.toString());
                        cb.setId(record.toString());
                        // The definition itself is stored as user data, so a checked box can be
                        // mapped back to its record.
                        cb.setUserData(record);
                        cb.setPrefWidth(300);
                        view.getDefaultFramesTilePane().getChildren().add(cb);
                    }
                    hasDefaultFramesSet = true;
                }
            }
        }
    }

    public DefaultDatasetUseCase<I, F> getInteractor() {
        return interactor;
    }

    public void setInteractor(DefaultDatasetUseCase<I, F> interactor) {
        this.interactor = interactor;
    }

    public void setView(DefaultFramePane<I, F> datasetView) {
        this.view = datasetView;
    }

    public void insertDefaultDataIntoInterfaceColumn(FrameDefinition<F> record) {
        // Adds the record only if the selected row's list lacks it, which prevents duplicates, and
        // refreshes only when something changed. A selected row is required, because with none the
        // cast item is null and the call throws.
        if (!((DefaultFrame) view.getDefaultFramesTableView().getSelectionModel().getSelectedItem()).getFrames().contains(record)) {
            ((DefaultFrame) view.getDefaultFramesTableView().getSelectionModel().getSelectedItem()).getFrames().add(record);
            view.getDefaultFramesTableView().refresh();
        }
    }

    public void removeDefaultDataFromInterfaceColumn(FrameDefinition<F> record) {
        // Removes the first equal record only when it is present and leaves the table untouched
        // otherwise. A selected row is required here too.
        if (((DefaultFrame) view.getDefaultFramesTableView().getSelectionModel().getSelectedItem()).getFrames().contains(record)) {
            ((DefaultFrame) view.getDefaultFramesTableView().getSelectionModel().getSelectedItem()).getFrames().remove(record);
            view.getDefaultFramesTableView().refresh();
        }
    }
}
