/*
 * A right-aligned numeric text field whose value is held in a long property starting at 0.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.beans.property.SimpleLongProperty;
import javafx.geometry.Pos;
import javafx.util.converter.NumberStringConverter;

public class SonNumberField extends SonTextFieldComponent<Number> implements SonField<Number> {

  public SonNumberField() {
    super(new SimpleLongProperty(0));
    
    
    
    // The pattern 0 formats whole numbers without grouping separators, so 12345 shows as 12345
    // rather than 12,345.
    NumberStringConverter conv = new NumberStringConverter("0");
    setConverter(conv);
    setAlignment(Pos.CENTER_RIGHT);
    setTextFormatter(TextFormatterUtils.getIntegerFormatter(10, conv));
    setPromptText("0");
  }

}
