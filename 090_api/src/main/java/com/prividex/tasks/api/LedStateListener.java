/*
 * Callback told which LED changed and whether it is now on.
 */
package com.prividex.tasks.api;

public interface LedStateListener {
    public void ledStateChanged(Led led, boolean turnedOn);
}
