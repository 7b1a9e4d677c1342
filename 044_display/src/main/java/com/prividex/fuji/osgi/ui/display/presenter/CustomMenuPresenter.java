/*
 * Connects a CustomMenuPane to a CustomMenuUseCase. loadData asks the interactor to show data, and
 * presentData hands the resulting menu to the pane's module. setView and setInteractor must be
 * called first.
 */
package com.prividex.fuji.osgi.ui.display.presenter;

import com.prividex.fuji.osgi.displayservice.deliveryMechanismBoundary.CustomDataListPresenter;
import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.fuji.osgi.displayservice.usesCases.CustomMenuUseCase;
import com.prividex.fuji.osgi.ui.display.CustomMenuPane;

/**
 * Warnings are suppressed because presentData takes the raw CustomMenu type.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class CustomMenuPresenter implements DisplayListEventHandler, CustomDataListPresenter{
  private CustomMenuPane view;
  private CustomMenuUseCase interactor;

  @Override
  public void loadData() {
    this.interactor.showData();
  }

  // Replaces both lists of the pane's module with the given menu's values.
  public void presentData(CustomMenu menu) {
    view.getConfigurationLostModule().loadData(menu);
  }
  
  public CustomMenuUseCase getInteractor() {
    return interactor;
  }

    public void setInteractor(CustomMenuUseCase interactor) {
      this.interactor = interactor;
    }

  public void setView(CustomMenuPane datasetView) {
    view = datasetView;
  }

}
