package com.prividex.osgi.details.api;

import java.util.Collection;

/**
 *
 * interface to define item (in general) with available configurations
 *
 * @param <T>
 *            type of values, used by item
 */
public interface ConfigurableItem<T> {
    /**
     * Property names for table columns; PropertyValueFactory resolves them to getName and
     * getTypeName.
     */
    public static final String COL_NAME = "name";
    public static final String COL_TYPE_NAME = "typeName";
    /**
     * get name of this item
     *
     * @return String name of the item
     */
    String getName();

    /**
     * Collection of possible configurator objects
     *
     * @return Collection with configurators
     */
    Collection<Configurator<T>> getConfigurators();

    /**
     * Current configurator
     *
     * @return Configurator<T> object
     */
    Configurator<T> getCurrentConfigurator();

    /**
     * Set current configurator
     *
     * @param config
     *            Configurator<T> set this configurator to be used
     */
    void setCurrentConfigurator(Configurator<T> config);

    /**
     * Get name of used configurator
     *
     * @return String with name of used configurator
     */
	default String getTypeName() {
		// Throws if no current configurator is set, so items must always hold one before being
		// shown.
		return getCurrentConfigurator().getName();
	}
}
