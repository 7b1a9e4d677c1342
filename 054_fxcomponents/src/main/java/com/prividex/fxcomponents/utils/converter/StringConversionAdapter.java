package com.prividex.fxcomponents.utils.converter;

import javafx.util.StringConverter;

public class StringConversionAdapter {


    /**
     * Returns the StringConverter which uses the provided DataConverter.
     * This is used to convert only Strings to Data.
     *
     * @see StringConverter
     * @see DataConverter
     * @param dc Data converter to be used
     * @return A StringConverter
     */
    public static <V> StringConverter<V> Create(DataConverter<V, String> dc) {
        // The DataConverter's output side is the String, so toString uses to and fromString uses
        // from.
        return new StringConverter<V>() {

            private final DataConverter<V, String> converter = dc;

            public String toString(V value) {
                return converter.to(value);
            }

            public V fromString(String input) {
                return converter.from(input);
            }
        };
    }

    /**
     * Returns the StringConverter which use the provided DataConverter and StringConverter ( applied in that order)
     * for to() and from() respectively
     *
     * @see StringConverter
     * @see DataConverter
     * @param dc DataConverter to be used
     * @param str StringConverter to be used
     * @return A StringConverter
     */
    public static <A, B> StringConverter<A> Create(DataConverter<A, B> dc, StringConverter<B> str) {
        // Formatting runs dc first, then str; parsing reverses this, str first, then dc.
        return new StringConverter<A>() {

            private final DataConverter<A, B> dataConverter = dc;
            private final StringConverter<B> stringConverter = str;

            @Override
            public String toString(A value) {
                return stringConverter.toString(dataConverter.to(value));
            }

            @Override
            public A fromString(String input) {
                // A parse failure or null from str goes straight into dc's inverse without any
                // check.
                return dataConverter.from(stringConverter.fromString(input));
            }
        };
    }
}
