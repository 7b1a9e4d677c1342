package com.prividex.tasks.mbss.impl.tasks;

import com.prividex.tasks.impl.AbstractMBusDeviceTask;

/**
 * Base of the read tasks that the MBSS executable runs: the records, blocks and device are held
 * by {@link AbstractMBusDeviceTask}; subclasses give the MBSS commands and the status.
 */
public abstract class AbstractMbssReadTask extends AbstractMBusDeviceTask implements IMbssReadTask {

}
