/*
 * Supplies the node for an average configurator by embedding an AverageCfgPane in the
 * DatalogCalculatorGrid given at construction, then returning that grid rather than the pane.
 */
package com.prividex.fuji.osgi.datalog.views.configurators;

import com.prividex.fuji.osgi.datalog.api.AverageCfgPane;
import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import javafx.scene.Node;

public class AverageCfgNodeFactory<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum>
		implements FxNodeFactory<Datalog<T>> {

	private DatalogCalculatorGrid grid = null;

	private AverageCfgPane<T> myUI = null;

	public AverageCfgNodeFactory(DatalogCalculatorGrid grid) {
		this.grid = grid;
	}

	@Override
	public Node createUi(Configurator<Datalog<T>> configurator) {
		// Only the first call builds and attaches the pane; later calls return the same grid and
		// ignore the configurator they pass.
		if (myUI == null) {
			myUI = new AverageCfgPane<T>(configurator, grid);

			grid.getSpecificCfgAnchorPane().getChildren().add(myUI);

			grid.setConfigurationForGroupBoxText(configurator.getName());
		}

		return grid;
	}

	/**
	 * @return the grid
	 */
	public DatalogCalculatorGrid getGrid() {
		return grid;
	}
}
