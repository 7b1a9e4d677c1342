package com.prividex.osgi.export.fop.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * Contract for rendering XML data to PDF; callers supply both streams and a base URI so relative
 * externalGraphic references resolve against a known location.
 */
public interface FopPdfService {

    /**
     * PDF results are written to the OutputStream.
     * 
     * XML maybe be obtained from
     * <code>getClass().getResourceAsStream("somefile.xml")</code>
     * 
     * @param outputStream
     *            Result target.
     * @param xml
     *            Data source.
     * @param baseUri
     *            used to resolve externalGraphics.
     *            <code>URI.create("file:/root")</code>
     */
    void toPdf(OutputStream outputStream, InputStream xml, URI baseUri)
            throws TransformerFactoryConfigurationError;
}
