/*
 * Reduces several boolean observables to one any-true signal. A rise always reports true to the
 * consumer. A fall reports whether some other observable already seen is still true.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class AnyTrueListener implements ChangeListener<Boolean> {

	/**
	 * Only observables that have sent at least one change are known here, so one that never
	 * changed is not counted.
	 */
	private Set<ObservableValue<? extends Boolean>> values = new HashSet<>();

	private Consumer<Boolean> consumer;
	
	public AnyTrueListener(Consumer<Boolean> c) {
		consumer = c;
	}
	
	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		values.add(observable);
		if (newValue) {
			consumer.accept(true);
		} else {
			Optional<ObservableValue<? extends Boolean>> result = values.stream().filter(s -> s.getValue() == true && s != observable).findAny();
			consumer.accept(result.isPresent());
		}
	}

}
