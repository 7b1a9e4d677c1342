package com.prividex.tasks.api;

/**
 * Similar to a Consumer/Function
 * 
 * @param <T> 
 * @param <V> 
 */
public interface FeedbackConsumer<T,V> {
    /**
     * Like Consumer, but returns a value to the caller.
     */
    public V accept(T t);
}
