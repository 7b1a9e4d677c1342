/*
 * Receives the whole model whenever it is to be written to the device.
 */
package com.prividex.fuji.osgi.liquids.api;

public interface SpecialLiquidsService {
    void writeDefinitionToDevice(SpecialLiquidsModel model);
}
