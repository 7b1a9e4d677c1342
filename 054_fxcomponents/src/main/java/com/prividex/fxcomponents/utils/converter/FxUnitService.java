/*
 * Declares a JavaFX-facing unit service: on top of UnitService<FxUnitService>, implementations
 * give an observable binding derived from a quantity property, and an object property for a given
 * quantity.
 */
package com.prividex.fxcomponents.utils.converter;

import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.UnitService;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;

public interface FxUnitService extends UnitService<FxUnitService> {

    public <T extends PhysicalQuantity<?>> ObjectBinding<PhysicalQuantity<T>> getUnitBinding(
            ObjectProperty<PhysicalQuantity<T>> valueProperty);

    public <T extends PhysicalQuantity<?>> ObjectProperty<T> getUnitProperty(PhysicalQuantity<T> quantity);
}
