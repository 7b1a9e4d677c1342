/*
 * Builds an identification from a string; getFactoryId is the key it is registered under.
 */
package com.prividex.device.identification.api;

public interface IModelIdentificationTypeFactory<T extends IModelIdentification> {

    public T create(final String id);

    public String getFactoryId();
    
}
