/*
 * Graph view operations: show, clear, add or remove data for a key, and toggle select-all.
 */
package com.prividex.fuji.osgi.readout.usesCases;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;

import java.util.List;

public interface GraphViewUseCase {

    void showReadoutData(List<ReadoutDisplayData> dataList);

    void clearReadoutData();

    void removeReadoutData(final String keys);

    void addReadoutData(String keys);
    void onSelectDeselectAllButton(boolean isSelectAll);
}
