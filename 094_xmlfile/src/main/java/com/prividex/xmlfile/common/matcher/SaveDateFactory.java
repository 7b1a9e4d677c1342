/*
 * Reads the text content of a save-date element into a SaveDate and copies that text onto the
 * parent as a string. Its child registry has nothing registered.
 */
package com.prividex.xmlfile.common.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.SaveDate;

import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveDateFactory extends
		AbstractSingleElementFactory<SaveDate, SaveDate.SaveDateParent> {
	private static SimpleElementFactory<Object> ef = new SimpleElementFactory<Object>();
	
	private static final Logger LOG = LoggerFactory
			.getLogger(SaveDateFactory.class);
	
	
	@Override
	public SaveDate createElement(SaveDate.SaveDateParent parent,
			AsyncXMLStreamReader parser) {
		SaveDate saveDate  = new SaveDate();
		try {
			// Advances the reader one event and stores the text only when that event is character
			// data. An empty element leaves the date unset, and the reader has moved past that
			// event either way.
			if (parser.next()==XMLEvent.CHARACTERS) {
			saveDate.setSaveDate(parser.getText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveDate;
	}

	@Override
	public ElementFactory getElementFactory() {
		
		return ef;
	}

	@Override
	public void addToParent(String name, SaveDate o,
			SaveDate.SaveDateParent parent) {
		// Only the string form reaches the parent, not the SaveDate object itself.
		parent.setSaveDate(o.getSaveDateStr());
		
	}

}
