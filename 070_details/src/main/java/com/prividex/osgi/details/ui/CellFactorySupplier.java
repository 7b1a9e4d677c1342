/*
 * Lets a column descriptor supply its own cell factory, which DetailsGrid prefers over styled
 * cells.
 */
package com.prividex.osgi.details.ui;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public interface CellFactorySupplier<S, T> {
    public Callback<TableColumn<S, T>, TableCell<S, T>> getCellFactory();
}
