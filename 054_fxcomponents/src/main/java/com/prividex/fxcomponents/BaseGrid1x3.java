/*
 * A grid pane with 15-pixel padding on every side and 30-pixel vertical gaps, with no column
 * constraints set.
 */
package com.prividex.fxcomponents;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class BaseGrid1x3 extends GridPane {

    public BaseGrid1x3() {
        this.setPadding(new Insets(15));
        this.setVgap(30);
    }
}
