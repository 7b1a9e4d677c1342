/*
 * Device task that also consumes decoded records, encrypted blocks and undecoded blocks.
 */
package com.prividex.tasks.api;

public interface MBusBaseTask extends BaseDeviceTask, MBusDataConsumer {

}
