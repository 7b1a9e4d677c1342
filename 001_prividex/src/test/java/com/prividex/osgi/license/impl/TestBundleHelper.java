/*
 * Answers every FrameworkUtil bundle lookup with the bundle a test has set, whatever the class,
 * and with an empty Optional while none is set.
 */
package com.prividex.osgi.license.impl;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Test only: outside a framework the classes under test belong to no bundle; while a test sets
 * one, FrameworkUtil.getBundle answers it for them (OSGi Connect helper, found by ServiceLoader).
 */
public class TestBundleHelper implements FrameworkUtilHelper {

	/**
	 * volatile, so a value set on the test thread is seen by lookups made on other threads.
	 */
	static volatile Bundle bundle;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		return Optional.ofNullable(bundle);
	}
}
