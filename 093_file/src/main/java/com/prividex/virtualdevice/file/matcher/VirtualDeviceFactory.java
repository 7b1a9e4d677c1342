/*
 * Builds the VirtualDevice from its Version attribute. Through a static child table it routes
 * FrameSet, SavedBy and SaveDate children to their own factories, and those factories attach their
 * results to the device.
 */
package com.prividex.virtualdevice.file.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.virtualdevice.file.model.FrameSet;
import com.prividex.virtualdevice.file.model.IVirtualDeviceElementNames;
import com.prividex.virtualdevice.file.model.SaveDate;
import com.prividex.virtualdevice.file.model.SavedBy;
import com.prividex.virtualdevice.file.model.VirtualDevice;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;

public class VirtualDeviceFactory extends AbstractSingleElementFactory<VirtualDevice,Object> implements ElementFactory<VirtualDevice,Object> {


    /**
     * Filled once at class load and shared by every instance; the keys are element names from
     * IVirtualDeviceElementNames.
     */
    private static SimpleElementFactory<VirtualDevice> elementFactory = new SimpleElementFactory<VirtualDevice>();
    static {
        elementFactory.addFactory(IVirtualDeviceElementNames.FRAME_SET, FrameSet.class, new FrameSetFactory());
        elementFactory.addFactory(IVirtualDeviceElementNames.SAVED_BY, SavedBy.class, new SavedByFactory());
        elementFactory.addFactory(IVirtualDeviceElementNames.SAVE_DATE, SaveDate.class, new SaveDateFactory());
    }

    @Override
    public ElementFactory<Object, VirtualDevice> getElementFactory() {
        return elementFactory;
    }

    @Override
	public VirtualDevice createElement(Object parent, AsyncXMLStreamReader parser) {
        VirtualDevice virtualDevice = new VirtualDevice();
		
		// A missing Version attribute is stored as an empty string by setVersion.
		virtualDevice.setVersion(parser.getAttributeValue(null, VirtualDevice.ATTR_VERSION));
		
		return virtualDevice;
	}

    /**
     * Does nothing: the device is not attached to any parent here.
     */
    @Override
	public void addToParent(String name, VirtualDevice o, Object parent) {

	}
}
