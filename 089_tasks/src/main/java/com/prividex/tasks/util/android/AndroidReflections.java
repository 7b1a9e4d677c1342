/*
 * Builds a new Reflections index over the com.prividex.tasks package on every call, and nothing is
 * cached between calls.
 */
package com.prividex.tasks.util.android;

import org.reflections.Reflections;

/**
 * The reflections index on Android. On the desktop SonReflections never calls this (it is only
 * taken when the Android runtime is present); here it scans the task classes.
 */
public class AndroidReflections {

	public static Reflections getReflections() {
		return new Reflections("com.prividex.tasks");
	}
}
