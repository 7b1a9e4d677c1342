/*
 * A device exposing its model identification.
 */
package com.prividex.tasks.api;

import com.prividex.mbuscomm.ModelIdentification;

public interface Device {

    public ModelIdentification getModel();

}
