/*
 * Supplies the node for an events configurator by placing an EventsCfgPane inside the
 * DatalogCalculatorGrid given at construction and handing back the whole grid as the node.
 */
package com.prividex.fuji.osgi.datalog.views.configurators;

import com.prividex.fuji.osgi.datalog.api.DatalogCalculatorGrid;
import com.prividex.fuji.osgi.datalog.api.EventsCfgPane;
import com.prividex.fuji.osgi.datalog.entities.Datalog;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import javafx.scene.Node;

public class EventsCfgNodeFactory<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum>
		implements FxNodeFactory<Datalog<T>> {

	private DatalogCalculatorGrid grid = null;

	EventsCfgPane<T> myUI = null;

	public EventsCfgNodeFactory(DatalogCalculatorGrid grid) {
		this.grid = grid;
	}

	@Override
	public Node createUi(Configurator<Datalog<T>> configurator) {
		// The pane is built once; any later call skips setup, keeps the first configurator's pane
		// and group box title, and just returns the grid.
		if (myUI == null) {
			myUI = new EventsCfgPane<T>(configurator, grid);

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
