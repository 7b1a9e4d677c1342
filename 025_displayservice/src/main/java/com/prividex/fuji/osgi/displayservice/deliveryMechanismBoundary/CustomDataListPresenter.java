/*
 * Receives the CustomMenu that CustomMenuTabInteractors.showData fetched, so it can be presented.
 */
package com.prividex.fuji.osgi.displayservice.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;

public interface CustomDataListPresenter {
    void presentData(CustomMenu data);
}
