/*
 * Hosts a SelectionListsModule for editing custom menu positions and wires it to the display
 * service once that service reports it is ready. The constructor only builds the child view and
 * registers a property-change listener. A "DisplayReady" event later creates the interactor and
 * presenter, links them to each other and to this pane, and then asks the presenter to load data.
 * Until that event, getInteractor returns null, so callers must not use the interactor before the
 * service is ready.
 */
package com.prividex.fuji.osgi.ui.display;

import com.prividex.fuji.osgi.displayservice.api.DisplayService;
import com.prividex.fuji.osgi.displayservice.usesCases.CustomMenuTabInteractors;
import com.prividex.fuji.osgi.ui.display.presenter.CustomMenuPresenter;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.scene.layout.AnchorPane;

public class CustomMenuPane<R extends MenuPositionEnum> extends AnchorPane {

    /**
     * Use cases handler
     */
    private  CustomMenuTabInteractors interactor;

    /**
     * Appearance configuration view controller
     */
    private SelectionListsModule menuConfigurationListModule;

    /**
     * Display configuration service
     */

    private DisplayService<R> displayService;

    /**
     * Main view constructor
     * @param datasetService Display configuration service
     * @param translatorFactoryService Languages handler service
     */
    public CustomMenuPane(final DisplayService<R> datasetService,
                          final com.prividex.i18n.translate.TranslatorFactoryService translatorFactoryService) {

        // Kept in a field because loadData runs later, from the listener, and needs the service to
        // build the interactor.
        displayService = datasetService;

        translatorFactoryService.getTranslator(CustomMenuPane.class);

        // The list module gets the translator factory so it can load its own translated labels.
        menuConfigurationListModule = new SelectionListsModule(translatorFactoryService);

        getChildren().add(menuConfigurationListModule);
        // Every "DisplayReady" event runs loadData again, replacing the interactor and presenter
        // with fresh instances; other property names are ignored.
        datasetService.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("DisplayReady")) loadData();
            }
        });


    }

    /**
     * Initialize the view with the use cases and presenters
     */
    private void loadData() {

        // The interactor and the presenter are linked in both directions: the presenter calls the
        // interactor, and the interactor reports back through its public presenter field.
        interactor = new CustomMenuTabInteractors(displayService);
        CustomMenuPresenter datasetViewDataPresenter = new CustomMenuPresenter();

        datasetViewDataPresenter.setInteractor(interactor);
        datasetViewDataPresenter.setView(this);
        interactor.presenter = datasetViewDataPresenter;

        // Called only after the interactor, view and back-reference are all set, so the presenter
        // can reach both sides when it loads.
        datasetViewDataPresenter.loadData();

    }

    /**
     * Gets the menu configuration list module
     * @return Custom menu configuration tab
     */
    public SelectionListsModule getConfigurationLostModule() {
        return menuConfigurationListModule;
    }

    /**
     * Null until the first "DisplayReady" event has run loadData.
     */
    public CustomMenuTabInteractors getInteractor() {
        return interactor;
    }
}
