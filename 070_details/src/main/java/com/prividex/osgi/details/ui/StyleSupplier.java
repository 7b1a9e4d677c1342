/*
 * Lets a row item name a CSS style class for the cells showing it.
 */
package com.prividex.osgi.details.ui;

public interface StyleSupplier
{
  String getStyleClass();
}
