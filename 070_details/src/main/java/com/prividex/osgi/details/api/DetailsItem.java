package com.prividex.osgi.details.api;

/**
 * Interface to access name and details strings for details
 * 
 *
 * @param <T> values type of configuration items
 */
public interface DetailsItem<T> extends ConfigurableItem<T> {
    /**
     * Property name for a column, resolved by PropertyValueFactory to getConfiguration.
     */
    public static final String COL_CONFIGURATION = "configuration";
    /**
     * Return details of the item and configuration
     *
     * @return String with details
     */
    String getConfiguration();

}
