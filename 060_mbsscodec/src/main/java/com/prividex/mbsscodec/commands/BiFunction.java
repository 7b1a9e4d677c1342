package com.prividex.mbsscodec.commands;

/**
 * Two-argument function used so the shared date-and-time encoder can hand its results to each
 * version's message builder.
 */
interface BiFunction<T,U,R> {

	/**
	 * Applies this function to the given arguments.
	 *
	 * @param t the first function argument
	 * @param u the second function argument
	 * @return the function result
	 */
	R apply(T t, U u);
}
