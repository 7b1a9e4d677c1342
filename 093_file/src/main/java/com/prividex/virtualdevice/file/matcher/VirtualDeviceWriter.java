/*
 * Serialises a VirtualDevice to XML in two passes. GenericElmXmlWriter first writes the model into
 * an in-memory buffer, then a JAXP identity Transformer re-reads that buffer and writes an
 * indented copy to the caller's stream. createWriter must run before createOutput, because it sets
 * the model, target and buffer that createOutput reads.
 */
package com.prividex.virtualdevice.file.matcher;

import com.prividex.virtualdevice.file.model.VirtualDevice;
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

public class VirtualDeviceWriter implements WriterFactory<VirtualDevice> {

	protected SonXmlWriter xmlWriter;
	protected VirtualDevice rd;
	protected OutputStream out;

	protected OutputStream tmpOut;

    private static final Logger LOG = LoggerFactory.getLogger( VirtualDeviceWriter.class );

    @Override
    public void createWriter(OutputStream out, VirtualDevice model) {
        this.rd = model;
        this.out = out;

        // Holds the raw XML so it can be reformatted before it reaches out.
        tmpOut = new ByteArrayOutputStream();
        xmlWriter = new SonXmlWriter( tmpOut );
    }
	
	public void createOutput() {

		GenericElmXmlWriter roadWrite = new GenericElmXmlWriter();
		roadWrite.generateXml(rd, xmlWriter);

        InputStream in = new ByteArrayInputStream(tmpOut.toString().getBytes());

        try {
            StreamResult outStream = new StreamResult(out);
            StreamSource inStream = new StreamSource(in);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indents nested elements by two spaces per level.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(inStream, outStream);

            // The buffer is dropped after a successful transform, so writing again needs a fresh
            // createWriter call; errors are printed, not thrown.
            tmpOut = null;

        }
        catch(Exception e) {
            e.printStackTrace();
        }
	}
}
