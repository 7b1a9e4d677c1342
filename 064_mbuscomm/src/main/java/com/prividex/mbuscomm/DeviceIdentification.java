/*
 * Pairs a model identification with a device identification number and compares devices by both.
 * Neither the model nor the array is copied, so getIdentificationNumber returns the caller's own
 * array.
 */
package com.prividex.mbuscomm;

import java.util.Arrays;

public final class DeviceIdentification
{
    private final IModelIdentification model;
    private final byte[] identificationNumber;
    
    public DeviceIdentification(IModelIdentification model, byte[] identificationNumber)
    {
        this.model = model;
        this.identificationNumber = identificationNumber;
    }
    
    public byte[] getIdentificationNumber()
    {
        return identificationNumber;
    }
    
    public IModelIdentification getModel()
    {
        return model;
    }
    
    /**
     * Passes straight to the model, so a null model makes this throw NullPointerException.
     */
    public byte[] getManufacturer()
    {
        return model.getManufacturer();
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the model through its own hashCode and the number by array content, which matches
        // the checks in equals.
        return Arrays.deepHashCode( new Object[] { model, identificationNumber});
    }
    @Override
    public boolean equals(Object obj) 
    {
        if (obj instanceof DeviceIdentification) 
        {
            DeviceIdentification that = (DeviceIdentification) obj;
            // Model equality is whatever the model's equals defines; for ModelIdentification that
            // is an overlap test, not identity.
            return this.model.equals(that.model) &&
                    Arrays.equals(this.identificationNumber, that.identificationNumber);
        }
        return false;
    }

}
