/*
 * Reads the text of a SaveDate element into a holder and copies that text onto the VirtualDevice.
 * The device's own setter then parses and reformats it.
 */
package com.prividex.virtualdevice.file.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.virtualdevice.file.model.VirtualDevice;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.SaveDate;

import javax.xml.stream.XMLStreamConstants;

public class SaveDateFactory extends AbstractSingleElementFactory {
	
	private static SimpleElementFactory<Object> elementFactory = new SimpleElementFactory<>();

	@Override
	public Object createElement(Object parent, AsyncXMLStreamReader parser) {
		SaveDate saveDate = new SaveDate();

        try {
            // Only the single event after the start tag is checked; if it is not character data,
            // or reading fails and is printed, the holder keeps no date.
            if (parser.next() == XMLStreamConstants.CHARACTERS) {
                saveDate.setSaveDate(parser.getText());
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

		return saveDate;
	}

    @Override
    public ElementFactory getElementFactory() {
        return elementFactory;
    }

    /**
     * The parent must be a VirtualDevice, or the cast throws ClassCastException.
     */
    @Override
	public void addToParent(String name, Object o, Object parent) {
        ((VirtualDevice)parent).setSaveDate(((SaveDate)o).getSaveDateStr());
	}
}
