/*
 * Creates a FrameSet model for each FrameSet element, reading its optional ApplicationReset
 * attribute, and appends it to the enclosing Data's list in document order. MbusBlock children are
 * mapped to MbusBlockFactory through the shared static table.
 */
package com.prividex.install.protocol.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.install.protocol.model.Data;
import com.prividex.install.protocol.model.FrameSet;
import com.prividex.install.protocol.model.MbusBlock;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameSetFactory extends AbstractSingleElementFactory<FrameSet, Data> {
	private static final Logger LOG = LoggerFactory.getLogger(FrameSetFactory.class);
	private static SimpleElementFactory<FrameSet> ef = new SimpleElementFactory<FrameSet> ();

	static {
		ef.addFactory("MbusBlock", MbusBlock.class, new MbusBlockFactory());
	}
	
	@Override
	public FrameSet createElement(Data parent, AsyncXMLStreamReader parser) {
		FrameSet fs = new FrameSet();
		// Only a present, non-empty value is parsed: "12" sets 12, while a missing or empty
		// attribute leaves the field null, so no ApplicationReset is written back. A non-numeric
		// value makes parseInt throw NumberFormatException.
		if (parser.getAttributeValue(null, "ApplicationReset") != null && !parser.getAttributeValue(null, "ApplicationReset").isEmpty()) {
			fs.setApplicationReset(Integer.parseInt(parser.getAttributeValue(null, "ApplicationReset")));
		}
		return fs;
	}

	public ElementFactory<Object, FrameSet> getElementFactory() {
		return ef;
	}
	
	@Override
	public void addToParent(String name, FrameSet element, Data parent) {
		if (element != null) {
			parent.addFrameSet(element);
		}
	}
}
