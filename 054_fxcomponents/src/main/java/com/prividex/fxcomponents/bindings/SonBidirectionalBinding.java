/*
 * Keeps two JavaFX properties of different types in sync in both directions, using a
 * convert/inverseConvert pair that each subclass supplies. The constructor first writes
 * property1's converted value into property2. After that, one invalidation listener on both
 * properties copies whichever side changed onto the other until dispose is called.
 */
package com.prividex.fxcomponents.bindings;

import javafx.beans.InvalidationListener;
import javafx.beans.property.Property;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SonBidirectionalBinding<S,T> {

	protected static final Logger LOG = LoggerFactory.getLogger(SonBidirectionalBinding.class);

	protected final Property<S> property1;	
	protected final Property<T> property2;	
	/**
	 * Set while the listener writes the other property, so the invalidation caused by that write
	 * is ignored instead of echoing back.
	 */
	protected boolean calculating = false;

	private final InvalidationListener listener;

	protected abstract T convert(S value);
	protected abstract S inverseConvert(T value);

	protected SonBidirectionalBinding(Property<S> property1, Property<T> property2) {
		if(property2.isBound() || property1 == null) {
			throw new IllegalArgumentException();
		} else {
			LOG.debug("Bind {} with {}", property1, property2);
			this.property1 = property1;
			this.property2 = property2;
			property2.setValue(convert(property1.getValue()));
			// Reading the value revalidates property2, so its next change fires an invalidation
			// again.
			property2.getValue();
			listener = o -> {
				LOG.debug("Calcuate");
				if(!calculating) {
					calculating = true;
					try {
						if(o == property1) {
							// P1 is master
							LOG.debug("Property2");
							T value = convert(property1.getValue());
							LOG.debug("Set Property2");
							property2.setValue(value);	
							property2.getValue();
						} else {
							// P2 is master
							LOG.debug("Property1");
							S value = inverseConvert(property2.getValue());
							LOG.debug("Set Property1");
							property1.setValue(value);
							property1.getValue();
						}
					} catch(Exception ex) {
						LOG.debug("Binding failed", ex);
						// A failed conversion or set detaches the listener from both properties
						// for good.
						dispose();
					}
					calculating = false;
				}
				LOG.debug("Done");
			};
			property1.addListener(listener);
			property2.addListener(listener);
		}
	}

	public void dispose() {
		property1.removeListener(listener);
		property2.removeListener(listener);
	}
}
