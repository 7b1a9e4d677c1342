/*
 * Two-way conversion between T and V through map and reverseMap.
 */
package com.prividex.tasks.api;

public interface Mapper<T,V> {
    public V map(T t);
    public T reverseMap(V v);
}
