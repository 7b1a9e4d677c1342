/*
 * Supplies an Integer and can build another profile from a plain int.
 */
package com.prividex.mbsscodec.commands;

import java.util.function.Supplier;

public interface RetryProfile extends Supplier<Integer> {
    RetryProfile fromInt(int value);
}
