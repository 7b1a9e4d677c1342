/*
 * Declares a type that both supplies and accepts an Integer value.
 */
package com.prividex.mbsscodec.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

public interface ReadOptions extends Supplier<Integer>, Consumer<Integer> {
}
