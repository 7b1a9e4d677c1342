/*
 * Passes a history display data list unchanged to the presenter's presentAllHistoryData; the
 * public presenter field must be assigned before showHistoryData is called.
 */
package com.prividex.fuji.osgi.history.usesCases;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDataListPresenter;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

public class TableViewInteractors<T extends Enum<T> & DataLogEnum<T>> implements TableViewUseCase<T> {
    public HistoryDataListPresenter<T> presenter;

    @Override
    public void showHistoryData(List<HistoryDisplayData<T>> displayDataList) {
        presenter.presentAllHistoryData(displayDataList);
    }
}
