/*
 * Supplies the node for a history configurator: on first use it builds a HistoryCfgPane, adds it
 * to the grid's specific configuration area, titles the group box with the configurator's name and
 * has the grid recheck its Reset button, then returns the grid.
 */
package com.prividex.fuji.osgi.datalog.views.configurators;

import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.api.HistoryCfgPane;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import javafx.scene.Node;

public class HistoryCfgNodeFactory<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum>
		implements FxNodeFactory<Datalog<T>> {

	private DatalogCalculatorGrid<T> grid = null;

	private HistoryCfgPane<T> myUi = null;

	public HistoryCfgNodeFactory(DatalogCalculatorGrid<T> grid) {
		if (grid != null) {
			this.grid = grid;
		}
	}

	@Override
	public Node createUi(Configurator<Datalog<T>> configurator) {
		// Guarded so the pane is created and added only once; later calls return the grid as it
		// stands and ignore the configurator they pass.
		if (myUi == null) {
			myUi = new HistoryCfgPane<T>(configurator, grid);
			grid.getSpecificCfgAnchorPane().getChildren().add(myUi);

			grid.setConfigurationForGroupBoxText(configurator.getName());

			// Once the initial controls have been created then be sure to
			// update the Reset button
			grid.checkResetButton();
		}

		return grid;
	}

	/**
	 * @return the grid
	 */
	public DatalogCalculatorGrid<T> getGrid() {
		return grid;
	}
}
