/*
 * Links the gateway to the presenter. showData fetches a CustomMenu and hands it to the presenter,
 * and writeData passes the given menu unchanged to writeToMBus.
 */
package com.prividex.fuji.osgi.displayservice.usesCases;

import com.prividex.fuji.osgi.displayservice.deliveryMechanismBoundary.CustomDataListPresenter;
import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.fuji.osgi.displayservice.entityGateway.CustomDisplayDataGateway;

public class CustomMenuTabInteractors implements CustomMenuUseCase {
    CustomDisplayDataGateway gateway;
    /**
     * The constructor does not set this field, so assign it before calling showData, which uses it
     * without a null check.
     */
    public CustomDataListPresenter presenter;

    public CustomMenuTabInteractors(CustomDisplayDataGateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public void showData() {
        CustomMenu customMenu = (gateway.fetchData());
        presenter.presentData(customMenu);
    }

    @Override
    public void writeData(CustomMenu customMenu) {
        gateway.writeToMBus(customMenu);
    }
}
