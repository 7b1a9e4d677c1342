package com.prividex.osgi.ioline.ui;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;

/**
 * This is an interface for the {@link PulseOutMultiplierConfigUiImpl} UI-controller.
 *
 * @param <T> The pulse source type.
 */
public interface PulseOutMultiplierConfUI<T extends IntegerValueEnum> {

  /**
   * The output multiplier.
   *
   * @return The output multiplier property.
   */
  Property<Number> getMultiplier();

  /**
   * The pulse factor.
   *
   * @return The pulse factor property.
   */
  Property<Number> getPulseFactor();

  /**
   * The pulse source selection.
   *
   * @return The property containing the pulse source selection.
   */
  ObjectProperty<T> getSource();

  /**
   * Sets the unit of the pulse factor.
   *
   * @param unit The unit
   */
  void setPulseFactorUnit(String unit);

  /**
   * Sets the native unit of the pulse factor.
   *
   * @param unit The unit
   */
  void setNativePulseFactorUnit(PhysicalQuantity<PhysicalQuantity<?>> unit);

}
