/*
 * Turns a Pdu element into a Pdu holding its frame number and text, then adds it to the enclosing
 * FrameSet. No child factories are registered, so its child table stays empty.
 */
package com.prividex.virtualdevice.file.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.virtualdevice.file.model.FrameSet;
import com.prividex.virtualdevice.file.model.Pdu;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;

import javax.xml.stream.XMLStreamConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PduFactory extends AbstractSingleElementFactory {

    private static final Logger LOG = LoggerFactory.getLogger(PduFactory.class);

    private static SimpleElementFactory<Object> elementFactory = new SimpleElementFactory<>();

	@Override
	public Pdu createElement(Object parent, AsyncXMLStreamReader parser) {
		Pdu pdu = new Pdu();
		
		// FrameNumber is required: a missing or non-numeric attribute makes parseInt throw
		// NumberFormatException.
		pdu.setFrameNumber(Integer.parseInt(parser.getAttributeValue(null, Pdu.FRAME_NUMBER)));

        try {
            // Advances the reader one event to take the element text; if that event is not
            // character data, or reading fails and is printed, the Pdu keeps a null value.
            if (parser.next() == XMLStreamConstants.CHARACTERS) {
                pdu.setStrValue(parser.getText());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		
		return pdu;
	}

    @Override
    public ElementFactory getElementFactory() {
        return elementFactory;
    }

    @Override
	public void addToParent(String name, Object o, Object parent) {
		((FrameSet)parent).addFrame((Pdu) o);
	}

}
