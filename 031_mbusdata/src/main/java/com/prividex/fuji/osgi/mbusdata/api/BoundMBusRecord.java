/*
 * Runtime-retained, repeatable annotation with a required string value and an accessors flag that
 * defaults to false.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Repeatable(BoundMBusRecords.class)
@Retention(RetentionPolicy.RUNTIME)
public @interface BoundMBusRecord {

    public String value();

    public boolean accessors() default false;
}
