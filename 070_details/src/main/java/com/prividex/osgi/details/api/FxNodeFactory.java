package com.prividex.osgi.details.api;

import javafx.scene.Node;

/**
 * Interface for FX node generation, used as factory for details pane to
 * create view for details and for RowUi to create UI for each row of table.
 *
 * @param <T>
 *            type of supported object
 */
public interface FxNodeFactory<T> {

    /**
     * Create UI for details or row
     *
     * @param configObj
     *            Configurator<T> config to be used for creation
     * @return Node UI
     */
    Node createUi(Configurator<T> configObj);

    /**
     * Create header UI for details, optional
     *
     * @param configObj Configurator<T> config to be used
     * @return Node UI with header or null if nothing should be created
     */
    default Node createHeaderUi(Configurator<T> configObj) {
        // Returning null means no header is created; callers must handle a null node.
        return null;
    }
}
