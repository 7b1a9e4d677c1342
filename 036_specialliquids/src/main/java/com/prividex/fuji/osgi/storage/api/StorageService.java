/*
 * Versioned scratch storage for downloads. A caller writes a version through the output stream,
 * may check its size, reads it back through the input stream, and deletes it when it is no longer
 * needed.
 */
package com.prividex.fuji.osgi.storage.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A storage that takes a downloaded version of its data in a temporary place before it is
 * installed.
 */
public interface StorageService {

    OutputStream getTemporaryStorageOutputStream(String version) throws IOException;

    /**
     * Bytes held for the version, 0 when nothing was stored.
     */
    long getTemporaryStorageSize(String version);

    InputStream getTemporaryStorageInputStream(String version) throws IOException;

    void deleteTemporaryStorage(String version);
}
