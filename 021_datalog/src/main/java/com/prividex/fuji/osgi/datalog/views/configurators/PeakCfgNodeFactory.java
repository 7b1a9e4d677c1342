/*
 * Supplies the node for a peak configurator by embedding a PeakCfgPane in the
 * DatalogCalculatorGrid given at construction and returning that grid; the pane is built, updated
 * and attached only on the first createUi call.
 */
package com.prividex.fuji.osgi.datalog.views.configurators;

import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.api.PeakCfgPane;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import javafx.scene.Node;

public class PeakCfgNodeFactory<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum>
		implements FxNodeFactory<Datalog<T>> {

	/**
	 * Generic GUI grid for displaying nodes of any supported type
	 */
	private DatalogCalculatorGrid grid = null;

	/**
	 * This configurator's UI
	 */
	private PeakCfgPane<T> myCfgUI = null;

	public PeakCfgNodeFactory(DatalogCalculatorGrid grid) {
		this.grid = grid;
	}

	@Override
	public Node createUi(Configurator<Datalog<T>> configurator) {
		if (myCfgUI == null) {
			myCfgUI = new PeakCfgPane<T>(configurator, grid);

			// Don't forget to update the controls/buttons
			myCfgUI.updateControlsState();

			grid.getSpecificCfgAnchorPane().getChildren().add(myCfgUI);

			grid.setConfigurationForGroupBoxText(configurator.getName());

			// Runs after the pane is attached and the title is set, so the grid updates its
			// controls with the new pane already in place.
			grid.updateControlsState();
		}

		return grid;
	}

	/**
	 * @return the grid
	 */
	public DatalogCalculatorGrid getGrid() {
		return grid;
	}

	/**
	 * @return the myCfgUI
	 */
	public PeakCfgPane<T> getCfgPane() {
		// Returns null until createUi has been called once.
		return myCfgUI;
	}
}
