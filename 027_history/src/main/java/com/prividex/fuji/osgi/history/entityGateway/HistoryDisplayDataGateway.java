package com.prividex.fuji.osgi.history.entityGateway;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.tasks.api.DataLogEnum;

import java.util.List;

/**
 * EntityBoundary for fetching data from remote datasource (e.g. Database) and format data according to the given HistoryDisplayData Template.
 */
public interface HistoryDisplayDataGateway<T extends Enum<T> & DataLogEnum<T>>
{
    /**
     * Returns the data formatted according to the HistoryDisplayData template.
     */
    public List<HistoryDisplayData<T>> fetchData();
    
    /**
     * Reloads from the data source and returns the new formatted list.
     */
    public List<HistoryDisplayData<T>> refresh();
}
