package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.body.encryption.KeySupplier;

import java.util.List;

/**
 * Entry point that lists connections, creates task contexts and supplies decryption keys.
 */
public interface CommPlatform {

    /**
     * Get a list of available DeviceConnections.
     * @return 
     */
    public List<DeviceConnection> getAvailableConnections();

    /**
     * Get a new TaskContext.
     * @return 
     */
    public TaskContext createTaskContext();
    
    /**
     * Key supplier that the platform makes available for decoding encrypted data.
     */
    public KeySupplier getKeySupplier();
}
