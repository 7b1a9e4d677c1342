/*
 * Reads the whole source into memory in the constructor and closes the source there. Each
 * getNewInputStream call gives an independent stream starting at the first byte, so the content
 * can be read any number of times.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream once and hands out any number of streams over the same bytes.
 */
class InputStreamCloner implements Closeable {

    private final byte[] content;

    InputStreamCloner(InputStream source) throws IOException {
        // try-with-resources closes the source even when reading fails.
        try (InputStream in = source) {
            content = in.readAllBytes();
        }
    }

    InputStream getNewInputStream() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public void close() {
        // the content is held in memory only
    }
}
