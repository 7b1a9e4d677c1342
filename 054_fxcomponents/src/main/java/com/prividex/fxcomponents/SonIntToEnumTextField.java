/*
 * Shows a display name of an enum constant for the integer in the field's property, and turns such
 * a name back into the integer. The enum type comes from a subclass's type argument. The
 * constructor fills two lookup maps, name to number and number to name, then installs a converter
 * that reads them. setTranslatorFactory can later add translated names to the same maps. Text that
 * matches no name converts to null.
 */
package com.prividex.fxcomponents;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.NumericValueProvider;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

/**
 * A text field bound to an integer value that displays the name of the matching element
 * of an enum class. The enum class is resolved from the generic type argument of the subclass.
 *
 * @param <T> the enum type whose elements are displayed
 */
public class SonIntToEnumTextField<T extends Enum<T>> extends SonTextFieldComponent<Number> implements SonField<Number> {

  /**
   * Read by reflection from the generic superclass, so the field works only through a subclass
   * that directly fixes T, such as class X extends SonIntToEnumTextField<SomeEnum> {}.
   */
  private Class<T> persistentClass;
  
  /**
   * When two constants share a number, the constant declared later wins in numTovalueMap, while
   * both names still parse to that number.
   */
  private Map<String, Integer> valueMap = new HashMap<String, Integer>();
  private Map<Integer, String> numTovalueMap = new HashMap<Integer, String>();
  
  public SonIntToEnumTextField() {
    super(new SimpleIntegerProperty());
    persistentClass = (Class<T>) ( (ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    
    Function<T, String> nameGetter;
    
    // Only the first constant is tested, so the enum needs at least one constant and the chosen
    // name source applies to all of them.
    if (persistentClass.getEnumConstants()[0] instanceof NamedEnum) {
      nameGetter = (e) -> ((NamedEnum)e).getName();
    } else {
      nameGetter = (e) -> e.name();
    }
    
    // Each constant's number comes from the first interface it implements, checked in this order:
    // IntegerValueEnum, MbusEnum, NumericValueProvider; otherwise its ordinal, so a plain enum's
    // third constant maps to 2.
    for (T v : persistentClass.getEnumConstants()) {
      if (v instanceof IntegerValueEnum) {
        IntegerValueEnum iv = ((IntegerValueEnum) v);
        valueMap.put(nameGetter.apply(v), iv.getIntegerValue());
        numTovalueMap.put(iv.getIntegerValue(), nameGetter.apply(v));
      } else if (v instanceof MbusEnum) {
        MbusEnum mbv = ((MbusEnum)v);
        valueMap.put(nameGetter.apply(v), (int) mbv.getValue());
        numTovalueMap.put((int) mbv.getValue(), nameGetter.apply(v));
      } else if (v instanceof NumericValueProvider) {
        NumericValueProvider nv = ((NumericValueProvider)v);
        valueMap.put(nameGetter.apply(v), nv.getNumericValue().intValue());
        numTovalueMap.put(nv.getNumericValue().intValue(), nameGetter.apply(v));
      } else {
        valueMap.put(nameGetter.apply(v), v.ordinal());
        numTovalueMap.put(v.ordinal(), nameGetter.apply(v));
      }
    }

    setAlignment(Pos.CENTER_RIGHT);
    resetConverter();
    
    
  }

  /**
   * The converter keeps no copy of valueMap or numTovalueMap and looks them up on every call.
   */
  public void resetConverter() {
    setConverter(new StringConverter<Number>() {
      @Override
      public Number fromString(String object) {
        return valueMap.get(object);
      }

      @Override
      public String toString(Number object) {
        return numTovalueMap.get(object.intValue());
      }
    });
  }
  
  public void setTranslatorFactory(TranslatorFactoryService tfs) {
    
    // Translated entries are added beside the untranslated ones: numTovalueMap then yields
    // translated names, while valueMap parses both the original and the translated name to the
    // same number. Enums without ITranslateableEnum keep their maps unchanged.
    if (persistentClass.getEnumConstants()[0] instanceof ITranslateableEnum) {
      Translator t = tfs.getTranslator(persistentClass);

      for (T v : persistentClass.getEnumConstants()) {
        if (v instanceof IntegerValueEnum) {
          IntegerValueEnum iv = ((IntegerValueEnum) v);
          valueMap.put(t.getString(v), iv.getIntegerValue());
          numTovalueMap.put(iv.getIntegerValue(), t.getString(v));
        } else if (v instanceof MbusEnum) {
          MbusEnum mbv = ((MbusEnum) v);
          valueMap.put(t.getString(v), (int) mbv.getValue());
          numTovalueMap.put((int) mbv.getValue(), t.getString(v));
        } else if (v instanceof NumericValueProvider) {
          NumericValueProvider nv = ((NumericValueProvider) v);
          valueMap.put(t.getString(v), nv.getNumericValue().intValue());
          numTovalueMap.put(nv.getNumericValue().intValue(), t.getString(v));
        } else {
          valueMap.put(t.getString(v), v.ordinal());
          numTovalueMap.put(v.ordinal(), t.getString(v));
        }
      }
    }
    
    resetConverter();
    
  }
}
