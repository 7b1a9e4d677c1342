/*
 * Extends the generic configurator with a slot's error text, firmware version and IO lines.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.List;

public interface Sc5SlotConfigurator<T> extends Configurator<T> {
	String getError();
	String getFwVersion();
	List<IoLine> getIoLines();
}
