/*
 * A ToggleGroup with a value property kept in step with the selected toggle's user data. Selecting
 * a toggle sets the value to that user data, and no selection sets null. Setting the value selects
 * the first toggle whose user data matches under the comparator, and a null value clears the
 * selection. The two listeners trigger each other, and the check against the already selected
 * toggle keeps them from reselecting it.
 */
package com.prividex.fxcomponents;

import java.util.Objects;
import java.util.function.BiFunction;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class ToggleGroupValue<T> extends ToggleGroup {

    private final ObjectProperty<T> valueObjectProperty = new SimpleObjectProperty<>(this, "value", null);

    /**
     * Plain null-tolerant equality by default; setComparator replaces it.
     */
    private BiFunction<T, T, Boolean> areEqual = (lhs, rhs) -> Objects.equals(lhs, rhs);

    public ToggleGroupValue() {
        super();

        // register the listener for the selectionModel changes.
        selectedToggleProperty().addListener(observable -> {

            final Toggle toggle = selectedToggleProperty().get();
            if (toggle == null) {
                valueObjectProperty.set(null);
            } else {
                T lValue = null;
                // Unchecked because of erasure: user data of the wrong type fails only later,
                // where the value is used as T.
                lValue = safeTypeCast(toggle.getUserData(), lValue);
                valueObjectProperty.set(lValue);
            }

        });

        // register the listener for value property changes.
        valueObjectProperty.addListener(observable -> {

            T value = valueObjectProperty.get();

            if (value == null)
                selectToggle(null);
            else
                for (Toggle toggle : getToggles()) {
                    T toggleValue = null;
                    toggleValue = safeTypeCast(toggle.getUserData(), toggleValue);

                    // The first match wins; a value matching no toggle leaves the current
                    // selection unchanged, so value and selection can differ.
                    if (areEqual.apply(toggleValue, value) && getSelectedToggle() != toggle) {
                        selectToggle(toggle);
                        break;
                    }
                }
        });
    }

    /**
     * The second argument only fixes the type U; its value is ignored.
     */
    @SuppressWarnings("unchecked")
    private <U> U safeTypeCast(Object toggle, U type) {
        return (U) toggle;
    }

    /**
     * Affects only later value changes; the current selection is not rechecked.
     */
    public void setComparator(BiFunction<T, T, Boolean> comparator) {
        areEqual = comparator;
    }

    public ObjectProperty<T> valueProperty() {
        return valueObjectProperty;
    }

    public T getValue() {
        return valueProperty().getValue();
    }

    public void setValue(T value) {
        valueProperty().setValue(value);
    }
}
