/*
 * Emits XML incrementally through Aalto's UTF-8 writer, sharing one writer and one config across
 * all calls. The constructor writes the declaration. Callers then open tags with one of three
 * createElement forms, add text, and close tags with endElement in nesting order. xmlWriterClose
 * finishes the output.
 */
package com.prividex.xmlfile.utils;

import com.fasterxml.aalto.out.Utf8XmlWriter;
import com.fasterxml.aalto.out.WriterConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;

/**
 * Writes UTF-8 XML straight to the stream; each call flushes and rethrows write errors unchecked,
 * so callers must themselves balance start and end tags.
 */
public class SonXmlWriter {

	protected WriterConfig cfg = new WriterConfig();
	protected Utf8XmlWriter evWrite = null;

	public SonXmlWriter(OutputStream out) {
		super();
		this.evWrite =  new Utf8XmlWriter(cfg, out);
		
		// Write XML  start info
		try {
			// The declaration goes out first; a failure here is printed rather than thrown, unlike
			// the element methods, which rethrow.
			this.evWrite.writeXmlDeclaration("1.0", "UTF-8", "yes");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createElement(String elem) {
		// "<"+ elem +">"
		try {
			this.evWrite.writeStartTagStart(this.evWrite.constructName(elem));
			this.evWrite.writeStartTagEnd();
			this.evWrite.flush();
		} catch (IOException | XMLStreamException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * attributes and values are parallel arrays paired by index; values must be at least as long
	 * as attributes, or indexing throws ArrayIndexOutOfBoundsException.
	 */
	public void createElement(String elem, String[] attributes, String[] values) {
		// "<"+ elem +" "+atribites[0] +" = "+ values[0] +" ... >"
		try {
			this.evWrite.writeStartTagStart(this.evWrite.constructName(elem));
			for (int i = 0; i < attributes.length; i++) {
				this.evWrite.writeAttribute(
						this.evWrite.constructName(attributes[i]), values[i]);
			}
			this.evWrite.writeStartTagEnd();
			this.evWrite.flush();
		} catch (IOException | XMLStreamException e) {
			throw new RuntimeException(e);
		}

	}

	public void createElement(String elem, Stack<String[]> attributes) {

		String tmpAttr[];
		try {
			this.evWrite.writeStartTagStart(this.evWrite.constructName(elem));
			// Drains the caller's stack from the top, so pushing a then b writes b before a, and
			// the stack is empty afterwards.
			while (!attributes.isEmpty()) {
				tmpAttr = attributes.peek();
				this.evWrite.writeAttribute(
						this.evWrite.constructName(tmpAttr[0]), tmpAttr[1]);
				attributes.pop();
			}
			this.evWrite.writeStartTagEnd();
			this.evWrite.flush();
		} catch (IOException | XMLStreamException e) {
			throw new RuntimeException(e);
		}

	}

	public void endElement(String elem) {
		// "</"elem">"
		try {
			this.evWrite.writeEndTag(this.evWrite.constructName(elem));
			this.evWrite.flush();
		} catch (IOException | XMLStreamException e) {
			throw new RuntimeException(e);
		}

	}

	public void addElementText(String text) {
		// <foo>bar</foo>
		try {
			this.evWrite.writeCharacters(text);
			this.evWrite.flush();
		} catch (IOException | XMLStreamException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Passes true to close; an IOException here is printed, not rethrown.
	 */
	public void xmlWriterClose() {
		try {
			this.evWrite.close(true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
