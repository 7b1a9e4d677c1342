/*
 * Supplies the settings pane for a radio module and reuses the last pane it built. The connection
 * and licence are fixed at construction and passed into every new pane.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.license.SonLicense;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;

import javafx.scene.Node;

public class Sc5StxRadioCfgNodeFactory implements FxNodeFactory<Sc5HwModule> {
	private Supercal731DataConnection myConn;
	private SonLicense myLicense;
	private Sc5StxRadioModuleCfgUI lastUi = null;
	private Configurator<Sc5HwModule> lastConfigurator;

	
	public Sc5StxRadioCfgNodeFactory(Supercal731DataConnection conn, SonLicense license) {
		myLicense = license;
		myConn = conn;
	}

	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		// A new pane is built only when none exists yet or a different non-null configurator
		// arrives. A null configurator, or the same one again, returns the cached pane, so
		// repeated calls do not reload the FXML.
		if (lastUi == null || (configurator != null && configurator != lastConfigurator)) {
			lastUi = new Sc5StxRadioModuleCfgUI(configurator, myConn, myLicense);
			lastConfigurator = configurator;
		}
		return lastUi;
	}
}
