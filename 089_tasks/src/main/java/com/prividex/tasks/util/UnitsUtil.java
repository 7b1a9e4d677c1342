/*
 * Maps a unit name that starts with a step size such as "0.01 " to a count of decimal places;
 * "0.01 m" gives 2 and "1 kg" gives 0.
 */
package com.prividex.tasks.util;

public class UnitsUtil {
    public static int getNumDecimals(String unitName) {

        if (unitName.startsWith("1 ")) {
            return 0;
        }
        if (unitName.startsWith("1.0 ")) {
            return 0;
        }
        if (unitName.startsWith("0.1 ")) {
            return 1;
        }
        if (unitName.startsWith("0.01 ")) {
            return 2;
        }
        if (unitName.startsWith("0.001 ")) {
            return 3;
        }
        if (unitName.startsWith("0.0001 ")) {
            return 4;
        }
        if (unitName.startsWith("0.00001 ")) {
            return 5;
        }

        // Any other prefix, including a missing one, falls back to 2; a null unitName throws.
        return 2;
    }
}
