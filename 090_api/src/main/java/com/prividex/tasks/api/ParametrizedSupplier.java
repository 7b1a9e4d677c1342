/*
 * Produces a T value from a given V parameter.
 */
package com.prividex.tasks.api;

public interface ParametrizedSupplier<T,V> {

    public T get(V v);
}
