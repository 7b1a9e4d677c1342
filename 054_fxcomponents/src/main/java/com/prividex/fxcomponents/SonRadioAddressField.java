/*
 * Numeric text field holding a long, starting at 0, shown right-aligned as an eight-digit
 * zero-padded number.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.beans.property.SimpleLongProperty;
import javafx.geometry.Pos;
import javafx.util.converter.NumberStringConverter;

public class SonRadioAddressField extends SonTextFieldComponent<Number> implements SonField<Number> {

  public SonRadioAddressField() {
    super(new SimpleLongProperty(0L));
    
    // The converter's pattern pads with leading zeros, so a value of 42 is shown as "00000042".
    this.setConverter(new NumberStringConverter("00000000"));
    this.setAlignment(Pos.CENTER_RIGHT);
    this.setTextFormatter(TextFormatterUtils.getRadioAddressFormatter());
    this.setPromptText("00000000");
  }
}
