/*
 * Runtime-retained annotation listing KnownDevice subclasses as class literals, which reflection
 * can read at runtime.
 */
package com.prividex.tasks.api.annotations;

import com.prividex.tasks.api.warnings.KnownDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ForDevices {

	Class<? extends KnownDevice>[] value();
}
