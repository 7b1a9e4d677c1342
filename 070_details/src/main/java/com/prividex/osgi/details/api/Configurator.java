package com.prividex.osgi.details.api;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

/**
 * Interface to provide access to Fx NodeFactory and getting the string description of
 * configurator
 * model: Configurator(T)->    FxNodeFactory(T)
 *                   |                |                -> for the details pane
 *                   |                -> create UI    -> for the RowUi line
 *                     getConfigurationString
 *
 * Special project to use within grid with details
 *
 * @param <T>
 *            type to be configured
 */
public interface Configurator<T> {
    /**
     * Interface fields are static, so this single property is shared by every configurator; the
     * defaults below report one common locked state unless overridden.
     */
    ObservableValue<? extends Boolean> lockedProperty = new SimpleBooleanProperty(false);

    String getName();

    /**
     * Get a node factory (FxNodeFactory) to produce Fx Node with settings
     * or details of configuration
     *
     * @return FxNodeFactory<T> node factory
     */
    FxNodeFactory<T> getNodeFactory();


    /**
     * Get String uses for the Details pane as name of item (in general), f.i. tariff name
     *
     * @return String
     */
    String getConfigurationString();

    /**
     * Flag if configurator is locked or not, locked means, it is needed further
     * access to the config objects and it is not editable
     *
     * @return true if Configurator is locked
     */
    default boolean isLocked() {
        // Reads the shared property, so without an override every configurator reports the same
        // value.
        return lockedProperty.getValue();
    }

    /**
     * Locked property to be able to track locked state
     *
     * @return ObservableValue<? extends Boolean> property with locked state
     */
	default ObservableValue<? extends Boolean> lockedProperty() {
		return lockedProperty;
	}
}
