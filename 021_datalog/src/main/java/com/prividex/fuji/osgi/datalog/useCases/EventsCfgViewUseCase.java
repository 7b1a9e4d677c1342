/*
 * Marker interface for the events configuration view; it declares no operations.
 */
package com.prividex.fuji.osgi.datalog.useCases;

public interface EventsCfgViewUseCase {

}
