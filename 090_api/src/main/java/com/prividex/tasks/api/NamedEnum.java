package com.prividex.tasks.api;

/**
 * Interface for enums that need a short name as well.
 */

public interface NamedEnum {

    /**
     * The short name.
     */
    public String getName();
}
