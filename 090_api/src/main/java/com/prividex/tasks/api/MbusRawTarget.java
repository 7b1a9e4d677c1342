/*
 * Collects raw byte results, either one at a time or from an iterable.
 */
package com.prividex.tasks.api;

public interface MbusRawTarget {

    public void addRawResults(byte[] data);

    public void addRawResults(Iterable<byte[]> results);
}
