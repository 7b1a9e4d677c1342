/*
 * Single-method value provider; TaskTransformer.process receives its source through one.
 */
package com.prividex.tasks.api;

public interface Supplier<T> {

	T get();
}
