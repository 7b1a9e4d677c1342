/*
 * A text field for license keys laid out by a pattern of underscore slots separated by dashes. The
 * display converter strips dashes and underscores from the stored text and writes the remaining
 * characters into the pattern's slots from left to right. The stored value is kept exactly as
 * typed. The same pattern shapes the text formatter and serves as the prompt text.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

public class SonLicenseKeyField extends SonTextFieldComponent<String> implements SonField<String> {

  public static final String LONG_PATTERN = "_____-_____-_____-_____-_____-_____-_____-_____-_____-_____-_____";

  public static final String SHORT_PATTERN = "_____-_____-_____-_____-_____";
  
  final String pattern;
  final String separatorChar = "-";
  final String indicatorChar = "_";
  
  public SonLicenseKeyField() {
    this(LONG_PATTERN);
  }
  
  public SonLicenseKeyField(boolean useShort) {
    this(useShort ? SHORT_PATTERN : LONG_PATTERN);
  }
  
  public SonLicenseKeyField(String pattern) {
    super(new SimpleStringProperty(""));
    
    this.pattern = pattern;
    setConverter(new StringConverter<String>() {
      @Override
      public String toString(String string) {
        
        StringBuffer ret = new StringBuffer(pattern);
        
        String cleaned = string.replace(separatorChar, "").replace(indicatorChar, "");
        
        // Each step fills the first slot that still holds an underscore; with the short pattern,
        // ABC-DE becomes ABCDE-_____-_____-_____-_____.
        for (int ix = 0; ix < cleaned.length(); ix++) {
          ret.replace(ret.indexOf(indicatorChar), ret.indexOf(indicatorChar)+1, cleaned.substring(ix, ix+1));
        }
        
        return ret.toString();
      }
      
      @Override
      public String fromString(String object) {
        return object;
      }
    });
    setAlignment(Pos.CENTER);

    setTextFormatter(TextFormatterUtils.getLicenseKeyFormatter(pattern));
    setPromptText(pattern);
    
    
  }
}
