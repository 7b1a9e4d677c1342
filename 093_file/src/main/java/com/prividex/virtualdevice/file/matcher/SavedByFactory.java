/*
 * Creates a SavedBy from the SwName and SwVersion attributes of a SavedBy element and stores it on
 * a VirtualDevice parent.
 */
package com.prividex.virtualdevice.file.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.virtualdevice.file.model.SavedBy;
import com.prividex.virtualdevice.file.model.VirtualDevice;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;

public class SavedByFactory extends AbstractSingleElementFactory {

    private static SimpleElementFactory<Object> elementFactory = new SimpleElementFactory<>();

	@Override
	public Object createElement(Object parent, AsyncXMLStreamReader parser) {
		SavedBy savedBy = new SavedBy();
		
		// A missing attribute reaches the setters as null and is stored as an empty string.
		savedBy.setSwName(parser.getAttributeValue(null, "SwName"));
		savedBy.setSwVersion(parser.getAttributeValue(null, "SwVersion"));
		
		return savedBy;
	}

    @Override
    public ElementFactory getElementFactory() {
        return elementFactory;
    }

    @Override
	public void addToParent(String name, Object o, Object parent) {

        // Exact class match: any parent other than a VirtualDevice gets nothing.
        if(parent.getClass().equals(VirtualDevice.class)) {
            ((VirtualDevice)parent).setSavedBy((SavedBy)o);
        }

	}
}
