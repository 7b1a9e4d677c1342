/*
 * Extends the generic configurator contract with a slot's error text, firmware version and list of
 * I/O lines.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.List;

public interface SlcSlotConfigurator<T> extends Configurator<T> {
	public String getError();

	public String getFwVersion();
	
	public List<IoLine> getIoLines();

}
