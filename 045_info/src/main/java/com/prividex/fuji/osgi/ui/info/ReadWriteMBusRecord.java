/*
 * Runtime-retained annotation carrying a string value and an accessors flag that defaults to
 * false.
 */
package com.prividex.fuji.osgi.ui.info;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ReadWriteMBusRecord {

  String value();
  boolean accessors() default false;

}
