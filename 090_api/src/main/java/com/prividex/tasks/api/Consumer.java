/*
 * Callback taking one value of type T and returning nothing.
 */
package com.prividex.tasks.api;

public interface Consumer<T> {
    public void accept(T t);
}
