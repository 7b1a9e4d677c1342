/*
 * Lets a table cell obtain the shape to draw for a given item.
 */
package com.prividex.osgi.details.ui;

import javafx.scene.shape.Shape;

public interface ShapeProvider<T>
{
  Shape getShape(T item);
}
