/*
 * Lets LedStateListener instances register for LED state changes and unregister again.
 */
package com.prividex.tasks.api;

public interface LedStateReporter {
    public void addLedStateListener(LedStateListener listener);
    public void removeLedStateListener(LedStateListener listener);
}
