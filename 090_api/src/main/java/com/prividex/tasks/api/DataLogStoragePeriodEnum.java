package com.prividex.tasks.api;

/**
 * T is the numeric type of the period values and U the unit they are counted in.
 */
public interface DataLogStoragePeriodEnum<T, U> extends IntegerValueEnum {

    /**
     * True when the period cannot be changed.
     */
    public boolean isFixed();
    
    /**
     * Retrives the default number of units.
     * 
     * @return 
     */
    public T getDefaultValue();

    /**
     * Retrives the minimum number of units.
     * 
     * @return 
     */
    public T getMinimumValue();

    /**
     * Retrives the maximum number of units.
     * 
     * @return 
     */
    public T getMaximumValue();

    /**
     * Retrives the unit which the storage period is reported.
     * For the default, minimum and maximum values.
     * 
     * @return 
     */
    public U getUnitValue();
    
}
