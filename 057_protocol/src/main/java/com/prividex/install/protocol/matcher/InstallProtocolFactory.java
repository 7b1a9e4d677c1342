/*
 * Starts the parsing chain: creates the InstallProtocol model from the top element and records its
 * FileVersion attribute. Its static table maps the Device, SavedBy, SaveDate and Properties
 * children to their factories. From there DeviceFactory, DataFactory, FrameSetFactory and
 * MbusBlockFactory reach down to MbusRecord.
 */
package com.prividex.install.protocol.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.install.protocol.model.Device;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.Properties;
import com.prividex.xmlfile.common.elements.SaveDate;
import com.prividex.xmlfile.common.elements.SavedBy;
import com.prividex.xmlfile.common.matcher.PropertiesFactory;
import com.prividex.xmlfile.common.matcher.SaveDateFactory;
import com.prividex.xmlfile.common.matcher.SavedByFactory;

public class InstallProtocolFactory extends AbstractSingleElementFactory<InstallProtocol, Object> {
	private static SimpleElementFactory<InstallProtocol> ef = new SimpleElementFactory<InstallProtocol> ();
	static {
		ef.addFactory("Device", Device.class, new DeviceFactory());
		ef.addFactory("SavedBy", SavedBy.class, new SavedByFactory());
		ef.addFactory("SaveDate", SaveDate.class, new SaveDateFactory());
		ef.addFactory("Properties", Properties.class, new PropertiesFactory());
	}	
	
	public ElementFactory<Object, InstallProtocol> getElementFactory() {
		return ef;
	}
	
	@Override
	public InstallProtocol createElement(Object parent, AsyncXMLStreamReader parser) {
		InstallProtocol ip = new InstallProtocol();

		// A missing FileVersion arrives as null and is stored as an empty string, so writing the
		// model later emits FileVersion="".
		ip.setVersion(parser.getAttributeValue(null, "FileVersion"));
		
		return ip;
	}

	/**
	 * The root has no parent model to attach to, so nothing is done here.
	 */
	@Override
	public void addToParent(String name, InstallProtocol element, Object parent) {
	}
}
