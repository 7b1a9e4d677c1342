/*
 * Writes an InstallProtocol model to an output stream as indented XML in two passes. createWriter
 * must run first: it stores the model and the target stream and points a SonXmlWriter at an
 * in-memory buffer. createOutput then lets GenericElmXmlWriter walk the model into that buffer. It
 * re-parses the buffered bytes through a JAXP identity Transformer, which writes them indented to
 * the target stream.
 */
package com.prividex.install.protocol.matcher;

import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.xmlfile.api.GenericElmXmlWriter;
import com.prividex.xmlfile.api.WriterFactory;
import com.prividex.xmlfile.utils.SonXmlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallProtocolWriter implements WriterFactory<InstallProtocol> {
	protected SonXmlWriter xmlWriter;
	protected InstallProtocol rd;
	protected OutputStream out;
	protected OutputStream tmpOut;
	private static final Logger LOG = LoggerFactory.getLogger(InstallProtocolWriter.class);
	
	public InstallProtocolWriter() {
	}

	@Override
	public void createWriter(OutputStream out, InstallProtocol model) {
		this.rd = model;
		this.out = out;
		// The buffer must be a ByteArrayOutputStream because createOutput casts it back to read
		// the generated bytes.
		this.tmpOut = new ByteArrayOutputStream();
		this.xmlWriter = new SonXmlWriter(this.tmpOut);
	}

	public void createOutput() {
		GenericElmXmlWriter ipWrite;
		ipWrite = new GenericElmXmlWriter();
		ipWrite.generateXml(this.rd, this.xmlWriter);
		
		// The buffered bytes are passed on as they are, so the parser reads them in the encoding
		// the XML declaration names.
		InputStream in = new ByteArrayInputStream(((ByteArrayOutputStream) this.tmpOut).toByteArray());
		
		try {
			StreamResult outStream = new StreamResult(this.out);
			StreamSource inStream = new StreamSource(in);
			
		    // re-serialize the generated XML with indentation
		    Transformer transformer = TransformerFactory.newInstance().newTransformer();
		    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		    // This processor-specific output key sets two spaces per nesting level.
		    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
	
		    transformer.transform(inStream, outStream);
		    // Once the buffer is cleared, another createOutput call needs a fresh createWriter
		    // first. If an exception occurs, the buffer stays set and only the stack trace is
		    // printed.
		    this.tmpOut = null;
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
