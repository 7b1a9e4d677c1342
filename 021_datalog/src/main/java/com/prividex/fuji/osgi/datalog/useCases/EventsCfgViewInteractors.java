/*
 * Events configuration interactor with no behaviour of its own; it only implements
 * EventsCfgViewUseCase.
 */
package com.prividex.fuji.osgi.datalog.useCases;

public class EventsCfgViewInteractors implements EventsCfgViewUseCase {
	public EventsCfgViewInteractors() {
	}

}
