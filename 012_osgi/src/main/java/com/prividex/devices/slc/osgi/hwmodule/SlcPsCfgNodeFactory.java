/*
 * Picks the power-supply UI by supply type. The three D-cell variants share SlcDCellPsCfgUI, VAC
 * gets SlcVacPsCfgUI, and every other value gets SlcEmptyHwModuleCfgUI.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.superlinkc.SuperlinkCPowerSupply;

import javafx.scene.Node;

public class SlcPsCfgNodeFactory implements FxNodeFactory<SlcHwModule> {

	SuperlinkCPowerSupply psType;
	
	SlcPsCfgNodeFactory(SuperlinkCPowerSupply ps){
		this.psType = ps;
	}
	
	@Override
	public Node createUi(Configurator<SlcHwModule> configurator) {
		// A null psType makes the switch throw NullPointerException instead of reaching default.
		switch (psType) {
			// D-cell power supplies
			case THREE_D_CELL:
			case SIX_D_CELL:
			case ONE_D_CELL:
				return new SlcDCellPsCfgUI(configurator);
		
			case VAC:
				return new SlcVacPsCfgUI(configurator);
		
			default:
				return new SlcEmptyHwModuleCfgUI(configurator);
			}		
	}

}
