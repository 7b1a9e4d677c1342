package com.prividex.tasks.wMBus;

import com.prividex.tasks.impl.AbstractMBusDeviceTask;

/**
 * M-BUS Device representation.
 *
 * Use {@link AbstractMBusDeviceTask} for shared Functionality.
 */
public abstract class WehFamDeviceTask extends AbstractMBusDeviceTask {

}
