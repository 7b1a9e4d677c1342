/*
 * An integer spinner that keeps its value between a minimum and a maximum and wraps round at the
 * ends when stepped. One ValueConverter instance serves both the editor's text formatter and the
 * value factory. The factory's value is bound both ways to the formatter's value, so typed text
 * and arrow steps change the same number. setMinValue and setMaxValue update both objects so that
 * their ranges stay equal.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TextFormatterUtils;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

public class SonIntegerSpinner extends Spinner<Number> {
  
  /**
   * Clamps values into [min, max] in both directions; text that does not parse becomes def clamped
   * into [min, max], where def is fixed at the constructor's default min of 1 and is not changed
   * by the constructor or setMin.
   */
  class ValueConverter<T extends Number> extends StringConverter<Number> {
    int min = 1;
    int max = 247;
    int def = min;
    
    public ValueConverter(int minValue, int maxValue) {
      this.min = minValue;
      this.max = maxValue;
    }
    
    @Override
    public String toString(Number object) {
      if (object.intValue() < min) {
        return new Integer(min).toString();
      } else if (object.intValue() > max) {
        return new Integer(max).toString();
      }
      return object.toString();
    }
    
    @Override
    public Number fromString(String string) {
      try {
        int val = Integer.parseInt(string);
        if (val > max) {
          return new Integer(max);
        } else if (val < min) {
          return new Integer(min);
        }
        return new Integer(val);
      } catch(NumberFormatException e) {
        // Under the default range of 0 to Integer.MAX_VALUE, text such as abc yields 1; after
        // setMin(5) it yields 5.
        return new Integer(Math.min(Math.max(def, min), max));
      }
      
    }
    
    public void setMin(int min) {
      this.min = min;
    }
    
    public void setMax(int max) {
      this.max = max;
    }
  } 
  
  class ValueFactory extends SpinnerValueFactory<Number> {
    
    int min = 1;
    int max = 247;
    
    public ValueFactory(int minValue, int maxValue) {
      min = minValue;
      max = maxValue;
    }
    
    /**
     * Stepping below min wraps to max: with min 0, max 10 and value 0, decrement(1) computes -1
     * and sets 10.
     */
    @Override public void decrement(int steps) {
      int newVal = getValue().intValue() - steps;
      
      if (newVal <= max && newVal >= min) {
        this.setValue(newVal);
      } else {
        this.setValue(max);
      }
    }
    
    /**
     * Stepping above max wraps to min. Under the default range, increment(1) at Integer.MAX_VALUE
     * overflows to Integer.MIN_VALUE, which is below min, so the value wraps to 0.
     */
    @Override public void increment(int steps) {
      int newValue = getValue().intValue() + steps;
      if (newValue <= max && newValue >= min) {
        this.setValue(newValue);
      } else {
        this.setValue(min);
      }
    }
    
    public void setMin(int min) {
      this.min = min;
    }
    
    public void setMax(int max) {
      this.max = max;
    }
  }

  private ValueConverter<Number> valueConverter;
  
  public SonIntegerSpinner() {
    // Covers every non-negative int.
    this(0, Integer.MAX_VALUE);
  }
  
  public SonIntegerSpinner(int minValue, int maxValue) {
    valueConverter = new ValueConverter<>(minValue, maxValue);
    
    // The editor formatter's converter and the value factory's converter are the same instance;
    // setMinValue and setMaxValue update it and the factory.
    getEditor().setTextFormatter(TextFormatterUtils.getIntegerFormatter(3, valueConverter));
    
    this.valueFactoryProperty().set(new ValueFactory(minValue, maxValue));
    ((SpinnerValueFactory)this.valueFactoryProperty().get()).setConverter(valueConverter);
    ((SpinnerValueFactory)this.valueFactoryProperty().get()).valueProperty().bindBidirectional(this.getEditor().getTextFormatter().valueProperty());
  }
  
  public void setMinValue(int minValue) {
    SpinnerValueFactory<Number>vf = this.valueFactoryProperty().get();
    // A factory installed from outside is not a ValueFactory, so in that case only the converter's
    // bound changes.
    if (vf instanceof ValueFactory) {
      ((ValueFactory)vf).setMin(minValue);
    }
    this.valueConverter.setMin(minValue);
    
  }

  public void setMaxValue(int maxValue) {
    SpinnerValueFactory<Number>vf = this.valueFactoryProperty().get();
    if (vf instanceof ValueFactory) {
      ((ValueFactory)vf).setMax(maxValue);
    }
    this.valueConverter.setMax(maxValue);
  }
  

}
