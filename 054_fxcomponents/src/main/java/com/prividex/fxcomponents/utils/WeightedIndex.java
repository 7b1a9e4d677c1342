/*
 * Finds where a new weight would go in a collection ordered by weight: the index of the first
 * heavier element, or the size. Example: weights 1, 3, 3, 5 and new weight 3 give 3, after the
 * equal weights.
 */
package com.prividex.fxcomponents.utils;

import java.util.Iterator;
import java.util.function.Function;

public class WeightedIndex {
    public static <E> int get(Iterable<E> collection, Function<E, Integer> getWeight, int newWeight) {
        int index = 0;
        for (final Iterator<E> iter = collection.iterator(); iter.hasNext();) {
            final E element = iter.next();

            final int weight = getWeight.apply(element);
            if (newWeight < weight) {
                return index;
            }
            index++;
        }
        return index;
    }
}
