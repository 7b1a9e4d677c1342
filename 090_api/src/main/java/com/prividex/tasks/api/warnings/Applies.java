/*
 * Runtime-retained annotation for types that lists the device tasks and known devices they apply
 * to, with document defaulting to true.
 */
package com.prividex.tasks.api.warnings;

import com.prividex.tasks.api.DeviceTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Applies {

	Class<? extends DeviceTask>[] tasks();

	Class<? extends KnownDevice>[] devices();

	boolean document() default true;
}
