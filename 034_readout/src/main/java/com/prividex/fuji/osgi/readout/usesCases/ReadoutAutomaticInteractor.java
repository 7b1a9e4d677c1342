/*
 * Automatic readout interactor whose constructor keeps only the given gateway. Both tree-node
 * handlers have empty bodies. The public presenter field is not set here.
 */
package com.prividex.fuji.osgi.readout.usesCases;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDataListPresenter;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entityGateway.ReadoutDisplayDataGateway;

import java.util.ArrayList;
import java.util.List;

public class ReadoutAutomaticInteractor implements ReadoutAutomaticUseCase {

    ReadoutDisplayDataGateway gateway;
    public ReadoutDataListPresenter presenter;

    public ReadoutAutomaticInteractor(ReadoutDisplayDataGateway gateway) {
        this.gateway = gateway;
        List<ReadoutDisplayData> readoutDisplayDataArray = new ArrayList<>();
        readoutDisplayDataArray.stream().toArray(ReadoutDisplayData[]::new);
    }

    /**
     * Selecting or deselecting a tree node has no effect in this mode.
     */
    @Override
    public void onSelectParentTreeNode(String nodeName) {
    }

    @Override
    public void onDeselectParentTreeNode(String nodeName) {
    }
}
