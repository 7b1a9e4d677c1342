package com.prividex.fuji.osgi.storage.api;

import java.io.File;

/**
 * Keeps downloaded software installers.
 */
public interface SoftwareStorageService extends StorageService {

    /**
     * The installer stored for the version.
     */
    File getSoftwareFile(String version);
}
