/*
 * Maps each change of an input property through a mapper and writes present results into a
 * separate output property, which callers read through getProperty.
 */
package com.prividex.fxcomponents.utils;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.osgi.util.function.Function;

public class ObjectPropertyAdapter<R> {

	private ObjectProperty<R> output = new SimpleObjectProperty<R>();

	public <E> ObjectPropertyAdapter(ReadOnlyObjectProperty<E> input, Function<E, Optional<R>> mapper) {
		input.addListener((observable, oldValue, newValue) -> {
			try {
				Optional<R> result = mapper.apply(newValue);
				// An empty result leaves output unchanged. Output starts null, since only later
				// changes of input reach this listener.
				if (result.isPresent()) {
					output.setValue(result.get());
				}
			} catch (Exception e) {
				// OSGi's Function.apply declares checked exceptions, so they are wrapped here.
				throw new RuntimeException(e);
			}

		});
	}

	public ReadOnlyObjectProperty<R> getProperty() {
		return output;
	}
}
