/*
 * Checks a single value of type T and returns true when it passes.
 */
package com.prividex.tasks.api;

public interface Validator<T> {
    boolean validate(T parametr);
}
