/*
 * Hosts the LCD positions list editor and connects it to the LCD positions service once that
 * service reports it is ready. The constructor only builds the child module and listens for
 * property changes. On "DisplayReady" it creates a CustomMenuTabInteractors over the service and
 * an LCDPositionsPresenter, links them both ways with this pane as the view, and has the presenter
 * load data. getInteractor returns null until that first event.
 */
package com.prividex.fuji.osgi.ui.display;

import com.prividex.fuji.osgi.displayservice.api.LCDPositionsService;
import com.prividex.fuji.osgi.displayservice.usesCases.CustomMenuTabInteractors;
import com.prividex.fuji.osgi.ui.display.presenter.LCDPositionsPresenter;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.scene.layout.AnchorPane;

public class LCDPositionsPane<R extends Enum & MenuPositionEnum> extends AnchorPane {

    /**
     * Use cases handler
     */
    private CustomMenuTabInteractors interactor;

    /**
     * Appearance configuration view controller
     */
    private LCDPositionsListModule menuConfigurationListModule;

    /**
     * LCD positions service
     */

    private LCDPositionsService<R> displayService;

    /**
     * Main view constructor
     * @param service LCD positions service
     * @param translatorFactoryService Languages handler service
     */
    public LCDPositionsPane(final LCDPositionsService<R> service,
                          final com.prividex.i18n.translate.TranslatorFactoryService translatorFactoryService) {

        // Stored for loadData, which runs later from the listener.
        displayService = service;

        menuConfigurationListModule = new LCDPositionsListModule(translatorFactoryService);

        // The module is the only child; its root screen is set separately by LCDPositionsScreen
        // after this pane is built.
        getChildren().add(menuConfigurationListModule);

        service.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "DisplayReady" property triggers loading; each such event replaces the
                // interactor and presenter.
                if(evt.getPropertyName().equals("DisplayReady"))
                    loadData();
            }
        });

    }

    /**
     * Initialize the view with the use cases and presenters
     */
    private void loadData(){

        interactor = new CustomMenuTabInteractors(displayService);
        LCDPositionsPresenter datasetViewDataPresenter= new LCDPositionsPresenter();

        datasetViewDataPresenter.setInteractor(interactor);
        datasetViewDataPresenter.setView(this);
        // The back-reference lets the interactor push results to the presenter, which updates this
        // pane's module.
        interactor.presenter = datasetViewDataPresenter;

        // Runs last, so the presenter already has its interactor and view when it loads.
        datasetViewDataPresenter.loadData();
    }

    /**
     * Gets the menu configuration list module
     * @return Custom menu configuration tab
     */
    public LCDPositionsListModule getConfigurationListModule() {
        return menuConfigurationListModule;
    }


    /**
     * LCDPositionsListModule.writeData reaches this interactor through the screen; it is null
     * before "DisplayReady".
     */
    public CustomMenuTabInteractors getInteractor() {
        return interactor;
    }

}
