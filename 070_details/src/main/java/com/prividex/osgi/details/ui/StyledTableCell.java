/*
 * A table cell that shows an item's text and carries style classes for the default style and, when
 * the row item is a StyleSupplier, for the class it names. Table cells are reused for other rows,
 * so updateStyle removes the classes it added last time before adding the new ones.
 */
package com.prividex.osgi.details.ui;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.control.TableCell;

public class StyledTableCell<S, T> extends TableCell<S, T>
{
  /**
   * Classes this cell added, so reuse can strip them without touching classes set elsewhere.
   */
  Set<String> addedStyleClasses = new HashSet<>();

  private String defaultStyle;

  public StyledTableCell(String defaultStyle)
  {
    this.defaultStyle = defaultStyle;
  }

  @Override
  protected void updateItem(Object item, boolean empty)
  {
    updateStyle(item, empty);
    if (empty || item == null)
    {
      setText(null);
      setGraphic(null);
    }
    else
    {
      setText(item.toString());
    }
  }

  protected void updateStyle(Object item, boolean empty)
  {
    String cssStyle = "";
    T inboundBean = null;
    if (getTableRow() != null)
    {
      inboundBean = (T)getTableRow().getItem();
    }

    // drop the classes added for the previous item before applying the new ones
    addedStyleClasses.iterator().forEachRemaining(s -> this.getStyleClass().remove(s));
    addedStyleClasses.clear();
    super.updateItem((T)item, empty);
    if (this.defaultStyle != null)
    {
      this.getStyleClass().add(this.defaultStyle);
      addedStyleClasses.add(this.defaultStyle);
    }
    if (inboundBean instanceof StyleSupplier)
    {
      cssStyle = ((StyleSupplier)inboundBean).getStyleClass();
    }
    this.getStyleClass().add(cssStyle);
    addedStyleClasses.add(cssStyle);
  }
}
