/*
 * Turns an XSL-FO stream into PDF bytes written to a caller's stream. The two public entry points
 * differ only in how the FopFactory is made: one uses a base URI with default settings, the other
 * reads a configuration file. Both then call render, which passes the FO through an identity
 * transform into FOP. Every checked failure leaves as an IllegalStateException, and the output
 * stream is flushed but never closed.
 */
package com.prividex.fop.api;

import com.prividex.osgi.export.fop.api.FopPdfService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.xmlgraphics.util.MimeConstants;
import org.osgi.service.component.annotations.Component;
import org.xml.sax.SAXException;

/**
 * Renders XSL-FO to PDF with Apache FOP. Registered as the program's FopPdfService (used by the
 * installation protocol); the tryout program calls the static form with a FOP configuration file.
 * The PDF is flushed to the output stream, which stays open for the caller.
 */
@Component(service = FopPdfService.class)
public class FopService implements FopPdfService {

	@Override
	public void toPdf(OutputStream outputStream, InputStream xml, URI baseUri)
			throws TransformerFactoryConfigurationError {
		// The base URI is where relative references inside the FO, such as images, are resolved.
		render(FopFactory.newInstance(baseUri), outputStream, xml);
	}

	/**
	 * Renders with the settings of the given FOP configuration file; relative references resolve
	 * against the file's folder.
	 */
	public static void toPdf(OutputStream out, InputStream fo, File config) {
		FopFactory factory;
		try {
			factory = FopFactory.newInstance(config);
		} catch (SAXException | IOException e) {
			// A missing or unreadable configuration stops before rendering starts, so nothing is
			// written to out.
			throw new IllegalStateException("Cannot read FOP configuration " + config, e);
		}
		render(factory, out, fo);
	}

	private static void render(FopFactory factory, OutputStream out, InputStream fo) {
		try {
			Fop fop = factory.newFop(MimeConstants.MIME_PDF, out);
			// A transformer without a stylesheet copies the FO unchanged as SAX events into FOP's
			// handler, which builds the PDF from them.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new StreamSource(fo), new SAXResult(fop.getDefaultHandler()));
			// Flushing rather than closing leaves the whole PDF in a buffered caller stream while
			// the caller keeps it open.
			out.flush();
		} catch (SAXException | TransformerException | IOException e) {
			throw new IllegalStateException("PDF rendering failed", e);
		}
	}
}
