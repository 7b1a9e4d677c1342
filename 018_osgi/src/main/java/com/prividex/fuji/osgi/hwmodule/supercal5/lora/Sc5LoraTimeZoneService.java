/*
 * Marker type that getConfigurator waits for before building a LoRa configurator.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;

public interface Sc5LoraTimeZoneService extends FxTimeZoneService { /* Empty Mark Interface*/ }
