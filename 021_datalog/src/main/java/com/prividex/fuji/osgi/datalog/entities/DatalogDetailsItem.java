/*
 * Declares what a datalog entry exposes: its active and fixed state, its storage settings with
 * their setters, and its memory figures per storage and in total.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.mbusutils.MbusDateTime;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.tasks.api.BitMaskEnum;

public interface DatalogDetailsItem<T> extends DetailsItem<T> {

    boolean isActive();

    boolean isFixed();

    MbusDateTime getNextStorage();

    Long getStorageNumber();

    Long getStorageCount();

    Long getStoragePeriodUnit();

    Long getStoragePeriodValue();

    Long getSelectedValues();

    void setNextStorage(MbusDateTime nextStorage);

    void setStorageCount(Long storageCount);

    void setStorageNumber(Long storageNumber);

    void setStoragePeriodValue(Long storagePeriodValue);

    void setStoragePeriodUnit(Long storagePeriodUnit);

    void setSelectedValues(Long selectedValues);

    void setFixed(boolean fixed);

    /**
     * Fixed takes precedence over active, so a fixed log reports FIXED even when it is also
     * active.
     */
    default String getState() {
        return isFixed() ? "FIXED" : isActive() ? "ACTIVE" : "INACTIVE";
    }

    int getIndex();

    int getTotalUsedMemory();

    int getRecordedValuesTotalMemory();

    /**
     * Returns the bytes that one storage of the given selected value occupies.
     */
    int getRecordStorageSize(BitMaskEnum bitMaskEnum);

}
