package com.prividex.osgi.ioline.api;

import com.prividex.osgi.details.api.ConfigurableItem;
import com.prividex.tasks.api.IntegerValueEnum;

import java.beans.PropertyChangeListener;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;

/**
 * An PlaService is responsible for setting the routing and logical configuration of the
 * PLA component.
 * It works with abstracted PlaInput and Outputs.
 */
public interface PlaService<T extends PlaInput> {
	/**
	 * Returns the inputs currently routed to the given output.
	 */
	List<ConfigurableItem<T>> getInputs(PlaOutput output);
	
	/**
	 * Adds a listener that is notified about property changes.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);
	
	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Sets a property that controls if the PlaOutput shall be inverted.
	 */
	void setOutputInvertedProperty(PlaOutput output, Property<Boolean> property);

	/**
	 * Binds one Boolean property per OR term of the output.
	 */
	void setOrMatrix(PlaOutput output, List<Property<Boolean>> property);

	/**
	 * Outer list holds the AND terms, inner list one BooleanProperty per input in that term.
	 */
	void setAndMatrix(PlaOutput output, List<List<BooleanProperty>> property);
	
	/**
	 * Reserves a free input for the output; the overload with inIndex requests a specific input.
	 */
	ConfigurableItem<T> reserveInput(PlaOutput output);
	ConfigurableItem<T> reserveInput(PlaOutput output, int inIndex);
	/**
	 * Returns whether the input was released from the output.
	 */
	boolean releaseInput(ConfigurableItem<T> input, PlaOutput out);

	/**
	 * Returns an output enum that matches the given one, for use when an exact match is
	 * unavailable.
	 */
	IntegerValueEnum findSimilarOutput(IntegerValueEnum out);

	void setTariffOutputProperty(PlaOutput output, Property<PlaOutput> toPlaOut,
			Property<Boolean> tariffPresent);
}
