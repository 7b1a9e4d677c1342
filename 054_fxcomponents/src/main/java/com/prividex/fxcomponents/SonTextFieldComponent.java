/*
 * Generic field base whose only addition is a protected constructor that passes the property up.
 */
package com.prividex.fxcomponents;

import javafx.beans.property.Property;

public class SonTextFieldComponent<T> extends SonFieldBase<T> {

  protected SonTextFieldComponent(Property<T> p) {
    super(p);
  }
}
