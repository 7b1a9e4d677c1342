package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

/**
 * An override definition.
 */
public interface OverrideDefinition {

   /**
    * Gets the CSV file name.
    *
    * @return the file name
    */
   String getCvsString();

   /**
    * Gets the devices.
    *
    * @return the device types impacted by this override
    */
   String[] getDevices();

   /**
    * Gets the prefix.
    *
    * @return the prefix for VIF table
    */
   byte[] getPrefix();
}
