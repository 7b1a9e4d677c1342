/*
 * Turns a Device element into a Device model, taking its name from the Name attribute, and sets it
 * as the InstallProtocol's device. Its Properties and Data children are mapped to their factories
 * in a static table, which all instances share and getElementFactory returns.
 */
package com.prividex.install.protocol.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.install.protocol.model.Data;
import com.prividex.install.protocol.model.Device;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.Properties;
import com.prividex.xmlfile.common.matcher.PropertiesFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceFactory extends AbstractSingleElementFactory<Device, InstallProtocol> {
	private static final Logger LOG = LoggerFactory.getLogger(DeviceFactory.class);
	private static SimpleElementFactory<Device> ef = new SimpleElementFactory<Device> ();
	static {
		ef.addFactory("Properties", Properties.class, new PropertiesFactory());
		ef.addFactory("Data", Data.class, new DataFactory());
	}	

	public ElementFactory<Object, Device> getElementFactory() {
		return ef;
	}
	
	@Override
	public Device createElement(InstallProtocol parent, AsyncXMLStreamReader parser) {
		Device dev = new Device();
		LOG.info("creating Device");
		// With no Name attribute the StAX reader returns null, and setDevName stores that as an
		// empty string.
		dev.setDevName(parser.getAttributeValue(null, "Name"));
		return dev;
	}
	
	@Override
	public void addToParent(String name, Device element, InstallProtocol parent) {
		if (element != null) {
			LOG.debug("added Device to InstallProtocol");
			// setDevice replaces the field, so a second Device element overwrites the first.
			parent.setDevice(element);
		}
	}	
}
