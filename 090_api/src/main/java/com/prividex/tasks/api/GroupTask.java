/*
 * Device task whose results are a collection of individual device tasks.
 */
package com.prividex.tasks.api;

import java.util.Collection;

public interface GroupTask extends BaseDeviceTask {

    public Collection<DeviceTask> getResults();

}
