/*
 * Builds an MbusBlock model for each MbusBlock element, taking its optional Number attribute, and
 * appends it to the enclosing FrameSet. MbusRecord children are mapped to MbusRecordFactory in the
 * shared static table.
 */
package com.prividex.install.protocol.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.install.protocol.model.FrameSet;
import com.prividex.install.protocol.model.MbusBlock;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.matcher.MbusRecordFactory;

public class MbusBlockFactory extends AbstractSingleElementFactory<MbusBlock, FrameSet> {
	private static SimpleElementFactory<MbusBlock> ef = new SimpleElementFactory<MbusBlock> ();

	static {
		ef.addFactory("MbusRecord", MbusRecord.class, new MbusRecordFactory());
	}
	
	public ElementFactory<Object, MbusBlock> getElementFactory() {
		return ef;
	}
	
	@Override
	public MbusBlock createElement(FrameSet parent, AsyncXMLStreamReader parser) {
		MbusBlock mb = new MbusBlock();

		// Only a missing attribute is skipped: "7" becomes 7, while an empty or non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		if (parser.getAttributeValue(null, "Number") != null)
			mb.setNumber(Integer.valueOf(parser.getAttributeValue(null, "Number")));
		return mb;
	}
	
	@Override
	public void addToParent(String name, MbusBlock element, FrameSet parent) {
		if (element != null) {
			parent.addFrame(element);
		}
	}
}
