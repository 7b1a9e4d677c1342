package com.prividex.tasks.api;

/**
 * Represents a run that can be cancelled.
 */
public interface Cancellable {
    /**
     * Reports whether cancel() has succeeded.
     */
    boolean isCancelled();

    /** 
     * Trys to cancel the run. Cancellation occurs only if the execution 
     * is not finished. 
     * 
     * @return true if the cancellation is successful, false otherwise. 
     */
    boolean cancel();
}
