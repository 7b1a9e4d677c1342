/*
 * Chooses which power-supply settings pane to build. The supply type is fixed at construction, and
 * each createUi call builds a fresh node for the given configurator.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.supercal5.Supercal5PowerSupply;

import javafx.scene.Node;

public class Sc5PsCfgNodeFactory implements FxNodeFactory<Sc5HwModule> {
	Supercal5PowerSupply psType;

	Sc5PsCfgNodeFactory(Supercal5PowerSupply ps) {
		psType = ps;
	}

	@Override
	public Node createUi(Configurator<Sc5HwModule> configurator) {
		switch (psType) {
		case D_CELL:
			return new Sc5DCellPsCfgUI(configurator);
		case VAC:
			return new Sc5VacPsCfgUI(configurator);
		case VDC:
			return new Sc5VdcPsCfgUI(configurator);
		// Any other type, such as NOT_DETECTED, gets the empty module pane.
		default:
			return new Sc5EmptyHwModuleCfgUI(configurator);
		}
	}

}
