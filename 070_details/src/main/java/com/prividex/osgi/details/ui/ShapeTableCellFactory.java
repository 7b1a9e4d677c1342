/*
 * A styled cell factory whose cells also show a shape as graphic beside the item's text. Each cell
 * takes its shape from the provider given to the factory. Failing that, it uses the row's item
 * when that item is itself a ShapeProvider, and otherwise a copy of the default shape. The shape
 * then gets the cell's style classes, so CSS can style it together with the cell.
 */
package com.prividex.osgi.details.ui;

import javafx.scene.Group;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.shape.Shape;

public class ShapeTableCellFactory<S, T> extends StyledTableCellFactory<S, T>
{
  private ShapeProvider<T> myShapeProvider;

  private Shape defaultShape;

  public ShapeTableCellFactory(String style, ShapeProvider<T> sp, Shape shape)
  {
    super(style);
    myShapeProvider = sp;
    defaultShape = shape;
  }

  public ShapeTableCellFactory(ShapeProvider<T> sp)
  {
    this(null, sp, null);
  }

  public ShapeTableCellFactory(String style)
  {
    this(style, null, null);
  }

  public ShapeTableCellFactory()
  {
    this(null, null, null);
  }

  public ShapeTableCellFactory(Shape shape)
  {
    this(null, null, shape);
  }

  @Override
  public TableCell<S, T> call(TableColumn<S, T> column)
  {
    TableCell<S, T> cell = new StyledTableCell<S, T>(defaultStyle)
    {
      @Override
      protected void updateItem(Object item, boolean empty)
      {
        // Runs StyledTableCell's update first, so the cell's style classes are current before they
        // are copied onto the shape.
        super.updateItem(item, empty);
        T inboundBean = null;
        if (getTableRow() != null)
          inboundBean = (T)getTableRow().getItem();

        if (empty || item == null)
        {
          setText(null);
          setGraphic(null);
        }
        else
        {
          setText(item.toString());

          Shape s = null;
          if (myShapeProvider != null)
          {
            s = myShapeProvider.getShape((T)item);
          }
          else if (inboundBean instanceof ShapeProvider)
          {
            s = ((ShapeProvider)inboundBean).getShape(inboundBean);
          }

          // a node can only live in one scene graph position, so each cell gets its own copy
          if (s == null && defaultShape != null)
            s = Shape.union(defaultShape, defaultShape);

          if (s != null)
          {
            s.getStyleClass().clear();
            s.getStyleClass().addAll(getStyleClass());
            Group g = new Group(s);
            setGraphic(g);
          }
          else
          {
            setGraphic(null);
          }
        }
      }
    };
    return cell;
  }
}
