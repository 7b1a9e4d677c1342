/*
 * Turns one keyed text element into a Property and appends it to the Properties being built. The
 * key comes from the Key attribute and the value from the element's text. The child registry is
 * empty, because reading the text consumes the whole element.
 */
package com.prividex.xmlfile.common.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.Properties;
import com.prividex.xmlfile.common.elements.Property;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyFactory extends
	AbstractSingleElementFactory<Property, Properties> {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(PropertyFactory.class);
	
	private static SimpleElementFactory<Property> ef = null;

	static {
		ef = new SimpleElementFactory<Property>();
	}

	public PropertyFactory() {
	
	}

	@Override
	public Property createElement(Properties parent,
			AsyncXMLStreamReader parser) {
		String key = parser.getAttributeValue(null, "Key");
		// Default value used when the reader reports no further events.
		String value="";
		Property p = null;
		try {
			  if (parser.hasNext()) {
				  // getElementText reads all text up to the matching end tag and leaves the reader
				  // on that end tag, so the element is fully consumed here.
				  value = parser.getElementText();
			  }
			  p = new Property(key,value);
		} catch (Exception e) {
			// Any read error is only printed; p stays null and null is returned.
			e.printStackTrace();
		}
		return p;
	}

	@Override
	public ElementFactory<Object, Property> getElementFactory() {
		return ef;
	}

	@Override
	public void addToParent(String name, Property o,
			Properties parent) {
		parent.addProperty(o);
		
	}

}
