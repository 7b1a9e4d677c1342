/*
 * A callback a TableColumn can use as its cell factory, producing a StyledTableCell with the
 * optional default style class for each cell.
 */
package com.prividex.osgi.details.ui;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class StyledTableCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>>
{

  String defaultStyle;

  public StyledTableCellFactory(String style)
  {
    this.defaultStyle = style;
  }

  public StyledTableCellFactory()
  {
    this(null);
  }

  @Override
  public TableCell<S, T> call(TableColumn<S, T> column)
  {
    return new StyledTableCell<>(this.defaultStyle);
  }
}
