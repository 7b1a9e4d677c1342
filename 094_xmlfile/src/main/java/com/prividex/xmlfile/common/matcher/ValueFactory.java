/*
 * Builds a Value for an MbusRecord from its attributes and text content, then sets it on the
 * record. PhysicalUnit gets its own field, and every other attribute is kept by its name, so
 * unrecognised attributes are still recorded.
 */
package com.prividex.xmlfile.common.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.Value;

import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueFactory extends
AbstractSingleElementFactory<Value, MbusRecord> {

	private static final Logger LOG = LoggerFactory
			.getLogger(ValueFactory.class);

	private static SimpleElementFactory<Value> ef = new SimpleElementFactory<>();

	public ValueFactory() {
	}

	@Override
	public Value createElement(MbusRecord parent,
			AsyncXMLStreamReader parser) {
		Value val = new Value();
		// Visits each attribute once by index; for example, PhysicalUnit plus one other attribute
		// yields one setPhysicalUnit call and one setOtherAttributes call.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).toString().equals("PhysicalUnit")) {
				val.setPhysicalUnit(parser.getAttributeValue(null,
						"PhysicalUnit"));
			} else {
				val.setOtherAttributes(
						parser.getAttributeName(i).toString(),
						parser.getAttributeValue(null,
								parser.getAttributeName(i).toString()));
			}

		}
		try {
			// Reads one event past the start tag; only an immediate character event becomes the
			// value, and only that single chunk of text is stored.
			if (parser.next() == XMLEvent.CHARACTERS) {
				val.setValue(parser.getText());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	@Override
	public ElementFactory getElementFactory() {

		return ef;
	}

	@Override
	public void addToParent(String name, Value o, MbusRecord parent) {
		parent.setValue(o);

	}
}
