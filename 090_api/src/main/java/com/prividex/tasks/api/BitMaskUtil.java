package com.prividex.tasks.api;

/**
 * All operations widen to long, so any Number works, but set and clear always return a Long.
 */
public final class BitMaskUtil {
    /**
     * Checks whether all bits of the mask are set in the value.
     * @param value
     * @param mask
     * @return 
     */
    public static boolean isSet(Number value, Number mask) {
        // True only when every mask bit is set, e.g. value 0b1110 with mask 0b0110 gives true and
        // mask 0b0011 gives false; a zero mask is always true.
        return (value.longValue() & mask.longValue()) == mask.longValue();
    }

    /**
     * Set the bits of the mask in the value
     * @param value
     * @param mask
     * @return 
     */
    public static Number set(Number value, Number mask) {
        // For example, 0b0100 | 0b0011 gives 0b0111.
        return value.longValue() | mask.longValue();
    }

    /**
     * Clear the bits of the mask in the value
     * @param value
     * @param mask
     * @return 
     */
    public static Number clear(Number value, Number mask) {
        // For example, 0b0111 & ~0b0011 gives 0b0100; bits outside the mask are kept.
        return value.longValue() & ~mask.longValue();
    }
}
