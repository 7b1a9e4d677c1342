/*
 * Empty interface with no methods; the automatic readout interactor stores it as its gateway.
 */
package com.prividex.fuji.osgi.readout.entityGateway;

public interface ReadoutDisplayDataGateway {
}
