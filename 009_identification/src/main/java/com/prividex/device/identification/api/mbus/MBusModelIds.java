/*
 * Runtime type annotation that groups several MBusModel descriptions so one type can declare
 * multiple models.
 */
package com.prividex.device.identification.api.mbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MBusModelIds {
	MBusModel[] models();
}
