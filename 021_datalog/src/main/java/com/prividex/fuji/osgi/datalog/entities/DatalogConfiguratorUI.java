package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

/**
 * Receives a datalog's values for display. setUiElementsData is called again whenever the
 * configuration changes.
 */
public interface DatalogConfiguratorUI<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> {

    /**
     * Methods to set added data for provided {@link Average}
     *
     * @param average
     */
    public void setUiElementsData(Datalog<T> average);

    public void setSpecifficUiElements();
}
