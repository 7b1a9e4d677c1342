/*
 * Creates an MbusRecord for each matching element, reads its framing attributes, and adds it to a
 * parent that collects records. Its static child registry maps nested Key and Value tags to
 * KeyFactory and ValueFactory, which then set the key and the value on this same record.
 */
package com.prividex.xmlfile.common.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.Key;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbusRecordFactory extends
        AbstractSingleElementFactory<MbusRecord, MbusRecord.MbusRecordParent> {

	private static final Logger LOG = LoggerFactory
			.getLogger(MbusRecordFactory.class);
	private static SimpleElementFactory<MbusRecord> ef = null;

	static {
		// Runs once when the class loads, so every MbusRecordFactory shares one registry mapping
		// the tag names Key and Value to their factories.
		ef = new SimpleElementFactory<> ();
		ef.addFactory("Key", Key.class, new KeyFactory());
		ef.addFactory("Value", Value.class, new ValueFactory());
	}

	public MbusRecordFactory() {
	}

	@Override
	public MbusRecord createElement(MbusRecord.MbusRecordParent parent,
			AsyncXMLStreamReader parser) {
		MbusRecord mr = new MbusRecord();
		// An element with no attributes at all returns an untouched record, and Raw is read only
		// when at least one attribute exists.
		if (parser.getAttributeCount() > 0) {
			Integer fc = null;
			Integer indFr = null;
			// missing attributes are left unset
			if (parser.getAttributeValue(null, "FrameCount") != null) {
				fc = Integer.valueOf(parser.getAttributeValue(null, "FrameCount"));
			}
			if (parser.getAttributeValue(null, "IndexInFrame") != null) {
				indFr = Integer.valueOf(parser.getAttributeValue(null,
						"IndexInFrame"));
			}
			// For example, FrameCount="3" with no IndexInFrame sets only the frame count, and the
			// index setter is never called.
			if (fc != null) {
				mr.setFrameCount(fc);
			}
			if (indFr != null) {
				mr.setIndexInFrame(indFr);
			}
			// Raw is passed even when absent, so a record carrying only FrameCount gets
			// setRaw(null).
			mr.setRaw(parser.getAttributeValue(null, "Raw"));
		}
		return mr;
	}

	@Override
	public ElementFactory<Object, MbusRecord> getElementFactory() {

		return ef;
	}

	@Override
	public void addToParent(String name, MbusRecord o,
			MbusRecord.MbusRecordParent parent) {
		parent.addMbusRecord(o);

	}

}
