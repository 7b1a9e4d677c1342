/*
 * Marks a type declaration, readable at runtime, with the BaseDeviceTask subclasses it lists and
 * the single DeviceConnection subtype paired with them; Target allows it on types only.
 */
package com.prividex.tasks.api.annotations;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceConnection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResolvesTasks {

	Class<? extends BaseDeviceTask>[] task();

	Class<? extends DeviceConnection> connection();
}
