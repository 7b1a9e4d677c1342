/*
 * Runtime container that holds repeated Edition2License annotations on a single class.
 */
package com.prividex.osgi.license.impl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Editions2Licenses {

	Edition2License[] value();
}
