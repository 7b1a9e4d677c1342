/*
 * Contract for a device model that exposes its registered identifications and validates an
 * identification or model string.
 */
package com.prividex.device.identification.api;

import java.util.Collection;

public interface IKnownDeviceModel<T extends IModelIdentification> {

	@SuppressWarnings("rawtypes")
	public Collection<? extends IModelIdentification> getRegisteredModelIds();

	public boolean isValidDevice(final T deviceIdentification);

	public boolean isValidDevice(final String deviceModel);
	
}
