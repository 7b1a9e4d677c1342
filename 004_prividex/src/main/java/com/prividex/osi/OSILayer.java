package com.prividex.osi;

import java.io.IOException;

/**
 * Base lifecycle of a layer: open may fail with IOException, close declares no exception.
 */
public interface OSILayer {
    /**
     * Open the layer
     *
     * @throws IOException if any error
     */
    void open() throws IOException;

    /**
     * Close the layer
     */
    void close();

    /**
     * @return return true if layer is open
     */
    boolean isOpen();
}
