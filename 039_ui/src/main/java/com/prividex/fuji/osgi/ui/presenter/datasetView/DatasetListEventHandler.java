/*
 * A single hook through which a view asks its presenter to load its data.
 */
package com.prividex.fuji.osgi.ui.presenter.datasetView;

public interface DatasetListEventHandler {
    void loadData();
}
