/*
 * Runtime annotation that pairs an edition with a license type. It can be repeated on a class, and
 * its edition defaults to ANY.
 */
package com.prividex.osgi.license.impl;

import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Repeatable(Editions2Licenses.class)
@Retention(RetentionPolicy.RUNTIME)
public @interface Edition2License {

	SonEdition edition() default SonEdition.ANY;

	Class<? extends SonLicense> license();
}
