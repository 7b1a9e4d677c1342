/*
 * A right-aligned text field over a string property that starts empty, with no converter or
 * formatter set here.
 */
package com.prividex.fxcomponents;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;

public class SonLoraPlatformVersionField extends SonTextFieldComponent<String> implements SonField<String> {

  public SonLoraPlatformVersionField() {
    super(new SimpleStringProperty(""));
    setAlignment(Pos.CENTER_RIGHT);
    
  }
}
