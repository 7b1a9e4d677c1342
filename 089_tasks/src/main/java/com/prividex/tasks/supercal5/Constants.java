/*
 * Holds the fixed factor for converting US gallons to litres.
 */
package com.prividex.tasks.supercal5;

public interface Constants {
    double GAL_TO_L = 3.785411784;
}
