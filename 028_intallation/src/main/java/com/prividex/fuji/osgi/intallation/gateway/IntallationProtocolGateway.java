/*
 * Declares a public gateway interface with no methods, so an implementation need provide nothing.
 */
package com.prividex.fuji.osgi.intallation.gateway;

public interface IntallationProtocolGateway {

}
