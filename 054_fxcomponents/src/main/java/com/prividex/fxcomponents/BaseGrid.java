package com.prividex.fxcomponents;

import javafx.geometry.Insets;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

/**
 * The BaseGrid class is a {@link javafx.scene.layout.GridPane} that is initialized with a predefined set of
 * {@link javafx.scene.layout.ColumnConstraints}.
 * 
 */
public class BaseGrid extends GridPane {

    /**
     * Three columns splitting the full width 55/35/10, so the percentages add up to 100.
     */
    public BaseGrid() {

        final ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(55);

        final ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(35);

        final ColumnConstraints col3 = new ColumnConstraints();
        col3.setPercentWidth(10);

        this.getColumnConstraints().addAll(col1, col2, col3);

        this.setPadding(new Insets(15));
        this.setVgap(30);
    }
}
