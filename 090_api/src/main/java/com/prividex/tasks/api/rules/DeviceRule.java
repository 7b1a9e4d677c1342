package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.MBusDevice;

/**
 * <p>
 * Represent a rule associated to a specific {@link MBusDevice}
 * </p>
 * 
 *
 */
public interface DeviceRule {

  public void setDevice(MBusDevice dev);

  public MBusDevice getDevice();
}
