/*
 * Captures the software name and version attributes of an element into a SavedBy and sets it on
 * the parent. No text or child content is read, so the child registry stays empty.
 */
package com.prividex.xmlfile.common.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.SavedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedByFactory extends
		AbstractSingleElementFactory<SavedBy, SavedBy.SavedByParent> {

	private static final Logger LOG = LoggerFactory
			.getLogger(SavedByFactory.class);

	private static SimpleElementFactory<SavedBy> ef = new SimpleElementFactory<SavedBy>();

	public SavedByFactory() {
	}

	@Override
	public ElementFactory<Object, SavedBy> getElementFactory() {
		return ef;
	}

	@Override
	public SavedBy createElement(SavedBy.SavedByParent parent,
			AsyncXMLStreamReader parser) {
		SavedBy soft = new SavedBy();
		// A missing SwName or SwVersion attribute is passed to its setter as null.
		soft.setSwName(parser.getAttributeValue(null, "SwName"));
		soft.setSwVersion(parser.getAttributeValue(null, "SwVersion"));
		return soft;
	}

	@Override
	public void addToParent(String name, SavedBy o, SavedBy.SavedByParent parent) {
		// The logged message is fixed text, whatever the actual parent is.
		LOG.info("added Software to InstallProtocol");
		parent.setSavedBy(o);

	}

}
