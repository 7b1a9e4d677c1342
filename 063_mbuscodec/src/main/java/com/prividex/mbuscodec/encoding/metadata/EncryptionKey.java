/*
 * Marker annotation for fields that is kept at runtime, so reflection can find which fields carry
 * it.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EncryptionKey {

}
