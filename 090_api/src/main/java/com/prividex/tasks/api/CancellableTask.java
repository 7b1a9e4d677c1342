/*
 * A task that exposes a single cancel operation returning nothing.
 */
package com.prividex.tasks.api;

public interface CancellableTask {
    public void cancel();
}
