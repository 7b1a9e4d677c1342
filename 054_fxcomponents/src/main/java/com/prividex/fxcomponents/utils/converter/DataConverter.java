package com.prividex.fxcomponents.utils.converter;

import java.util.function.Function;

/**
 * Pairs a forward function with its inverse; nothing checks that the two actually undo each other.
 */
public class DataConverter<T, R> {

    private Function<T, R> toOutput;
    private Function<R, T> fromInput;

    /**
     * Creates a new DataConverter with given conversion functions.
     *
     * @param outputFn : conversion function applied when converting to output
     * @param inputFn : conversion function applied when converting from input
     */
    DataConverter(Function<T, R> outputFn, Function<R, T> inputFn) {
        toOutput = outputFn;
        fromInput = inputFn;
    }

    /**
    * Applies the function used to create the DataConverter to the input value.
    */
    R to(T input) {
        return toOutput.apply(input);
    }

    /**
     * Applies the inverse function used to create the DataConverter to the output value.
     */
    T from(R input) {
        return fromInput.apply(input);
    }

    public static <A, B, C> DataConverter<A, C> compose(DataConverter<A, B> g, DataConverter<B, C> f) {
        Function<A, C> newT;
        Function<C, A> newF;
        
        // Runs g first, then f, so the result converts A to B to C.
        newT = f.toOutput.compose(g.toOutput);
        // The inverse runs in reverse order: f's inverse first, then g's, giving C to B to A.
        newF = g.fromInput.compose(f.fromInput);
        return new DataConverter<A,C>(newT, newF);
    }
    
    /**
     * The same function serves both directions, so to and from return their argument unchanged.
     */
    public static <A> DataConverter<A, A> identity(){
        Function<A, A> id = Function.identity();
        return new DataConverter<> (id, id);
    }
}
