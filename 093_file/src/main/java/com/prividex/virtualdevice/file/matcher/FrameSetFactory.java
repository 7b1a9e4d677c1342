/*
 * Builds FrameSet objects while parsing and attaches them to a VirtualDevice. createElement reads
 * the optional ApplicationReset attribute, and nested Pdu elements go through the shared child
 * table to PduFactory.
 */
package com.prividex.virtualdevice.file.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.virtualdevice.file.model.FrameSet;
import com.prividex.virtualdevice.file.model.IVirtualDeviceElementNames;
import com.prividex.virtualdevice.file.model.Pdu;
import com.prividex.virtualdevice.file.model.VirtualDevice;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameSetFactory extends AbstractSingleElementFactory {

    private static final Logger LOG = LoggerFactory.getLogger(FrameSetFactory.class);

    private static SimpleElementFactory<Object> elementFactory = new SimpleElementFactory<>();

    static {
        // Runs once when the class loads, so every instance shares this table, which maps the Pdu
        // element name to PduFactory.
        elementFactory.addFactory( IVirtualDeviceElementNames.PDU, Pdu.class, new PduFactory() );
    }
	
	@Override
	public FrameSet createElement(Object parent, AsyncXMLStreamReader parser) {
		FrameSet frameSet = new FrameSet();

		// A missing or empty attribute leaves applicationReset null; "3" is stored as 3, and
		// non-numeric text makes parseInt throw NumberFormatException.
		if(parser.getAttributeValue(null, FrameSet.APPLICATION_RESET)!= null
                && !parser.getAttributeValue(null, FrameSet.APPLICATION_RESET).isEmpty()) {

			frameSet.setApplicationReset(Integer.parseInt(parser.getAttributeValue(null, FrameSet.APPLICATION_RESET)));
		}

		return frameSet;
	}

    @Override
    public ElementFactory getElementFactory() {
        return elementFactory;
    }

    @Override
	public void addToParent(String name, Object o, Object parent) {
        // Only a parent whose class is exactly VirtualDevice gets the set; any other parent drops
        // it without notice.
        if(parent.getClass().equals(VirtualDevice.class)) {
            ((VirtualDevice) parent).addFrameSet((FrameSet) o);
        }

	}

}
