/*
 * Exposes one observable, writable JavaFX Boolean property for the Rtc synch active state.
 */
package com.prividex.fuji.osgi.datetimeservice;

import javafx.beans.property.Property;

public interface FxRtcSynchInfo {

	Property<Boolean> getRtcSynchActiveProperty();	

	
}
