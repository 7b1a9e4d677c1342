package com.prividex.tasks.api;

/**
 * The data to read is selected by an int value.
 */
public interface ParametrizedReadTask extends DeviceTask {

    /**
     * Get the int value which specifies which data is to be read.
     * @return 
     */
    public int getDataToRead();

    /**
     * Set the int value which specifies which data is to be read.
     * @param dataToRead 
     */
    public void setDataToRead(int dataToRead);
}
