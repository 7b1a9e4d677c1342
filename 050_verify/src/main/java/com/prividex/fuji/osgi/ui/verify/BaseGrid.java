package com.prividex.fuji.osgi.ui.verify;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.scene.layout.GridPane;

/**
 * Grid whose layout comes from an FXML file, with this instance acting as the FXML controller.
 */
public class BaseGrid extends GridPane {

	public BaseGrid() {
		FxUtils.loadFxml(this);// The GridPane instance-controller will be the current instance.
	}
}
