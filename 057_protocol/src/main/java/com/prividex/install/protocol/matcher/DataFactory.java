/*
 * Builds the Data model object when the parser reaches a Data element and attaches it to its
 * Device. Nested FrameSet elements go through the static child-factory table, which every
 * DataFactory instance shares.
 */
package com.prividex.install.protocol.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.install.protocol.model.Data;
import com.prividex.install.protocol.model.Device;
import com.prividex.install.protocol.model.FrameSet;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFactory extends AbstractSingleElementFactory<Data, Device> {
	private static final Logger LOG = LoggerFactory.getLogger(DataFactory.class);
	private static SimpleElementFactory<Data> ef = new SimpleElementFactory<Data> ();
	
	static {
		// Registered once at class load, so FrameSet children under Data are mapped to
		// FrameSetFactory.
		ef.addFactory("FrameSet", FrameSet.class, new FrameSetFactory());
	}
	@Override
	public Data createElement(Device parent, AsyncXMLStreamReader parser) {
		return new Data();
	}

	public ElementFactory<Object, Data> getElementFactory() {
		return ef;
	}

	@Override
	public void addToParent(String name, Data element, Device parent) {
		// Device is final, so this check passes for any non-null parent. A null element leaves the
		// parent's existing Data unchanged.
		if (parent.getClass().equals(Device.class)) {
			if (element != null)
				parent.setData(element);
		}
	}
}
