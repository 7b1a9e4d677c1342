/*
 * Supplies the documents an XML transformation references by loading each href as a classpath
 * resource beside InstallationProtocolInteractor, and fails the transformation when none exists.
 */
package com.prividex.fuji.osgi.intallation.useCases;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InstallationProtocolURIResolver implements URIResolver {

    private static final Logger logs = LoggerFactory.getLogger(InstallationProtocolURIResolver.class);

    @Override
    public Source resolve(String href, String base) throws TransformerException {
        logs.debug("Resolving URI: href={}, base={}", href, base);
        // Referenced resources are loaded from the classpath, relative to the interactor
        final InputStream resource = InstallationProtocolInteractor.class
                .getResourceAsStream(href);
        logs.debug("Resolved resource for href={}", href);
        // Throwing here aborts the transformation, whereas returning null would let the processor
        // fall back to its own URI resolution.
        if (resource == null) {
            logs.error("Resource not found: href={}, base={}", href, base);
            throw new TransformerException("Resource not found: " + href);
        }
        return new StreamSource(resource);
    }

}
