/*
 * Handles a container element that has no attributes of its own. createElement makes an empty
 * Properties, and nested Property tags are sent to PropertyFactory through the static child
 * registry. addToParent then gives the finished container to its parent with setProperties.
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

public class PropertiesFactory extends
AbstractSingleElementFactory<Properties, Properties.PropertiesParent> {

	private static final Logger LOG = LoggerFactory
			.getLogger(PropertiesFactory.class);

	private static SimpleElementFactory<Properties> ef = null;

	static {
		ef = new SimpleElementFactory<> ();
		// Registered once at class load under the tag name Property and shared by all instances.
		ef.addFactory("Property", Property.class, new PropertyFactory());
	}

	public PropertiesFactory() {	
	}

	@Override
	public Properties createElement(Properties.PropertiesParent parent,
			AsyncXMLStreamReader parser) {
		Properties ip = new Properties();
		LOG.info("creating Properties");
		return ip;
	}

	@Override
	public ElementFactory<Object, Properties> getElementFactory() {
		return ef;
	}

	@Override
	public void addToParent(String name, Properties o,
			Properties.PropertiesParent parent) {
		// Logs at info level on each attach, rendering the parent through its string form.
		LOG.info("added Properties to {} ", parent);
		parent.setProperties(o);

	}

}
