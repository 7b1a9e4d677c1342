/*
 * Runtime container holding repeated BoundMBusRecord annotations on one element.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BoundMBusRecords {

    public BoundMBusRecord[] value();
}
