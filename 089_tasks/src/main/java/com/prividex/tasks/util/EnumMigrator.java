package com.prividex.tasks.util;

/**
 * A helper class to convert between enumeration classes having the same constant names.
 *
 */
public final class EnumMigrator {


    private EnumMigrator() {
    }

    /**
     * Converts an enumeration value to the constant of the target class
     * having the same name.
     *
     * @param targetClass The target enumeration class
     * @param source The source of the information. Can only be something, which has a name
     * @return null, if the source is null, otherwise the enumeration of the target class that has
     * the same name as the source
     */
    public static <T extends Enum<T>, S extends Enum<S>> T translate(Class<T> targetClass, S source) {
        if (null == source) return null;

        // Matches by constant name; Enum.valueOf throws IllegalArgumentException when the target
        // lacks that name.
        return Enum.valueOf(targetClass, source.name());
    }
}
