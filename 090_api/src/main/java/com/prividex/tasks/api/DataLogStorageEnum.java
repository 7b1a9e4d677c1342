package com.prividex.tasks.api;

/**
 * This is an information record for a single data value.
 */
public interface DataLogStorageEnum {
    /**
     * First and last storage index of the value.
     */
    public int getFirstStorage();
    public int getLastStorage();
}
