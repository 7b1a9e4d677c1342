/*
 * Annotation kept at runtime and placed on types that describes an M-Bus model by manufacturer
 * string, EN 13757 device type and version number.
 */
package com.prividex.device.identification.api.mbus;

import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MBusModel {
    String manufacturer();

    EN13757_DeviceType deviceType();

    short version();
}
