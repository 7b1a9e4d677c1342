/*
 * Marked XmlRegistry so a JAXBContext built on this package can find the model types; each create
 * method returns a new instance from the public no-argument constructor, with no attribute or
 * child values set.
 */
package com.prividex.superprog.virtualdevice.model;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public VirtualDevice createVirtualDevice() {
        return new VirtualDevice();
    }

    public FrameSet createFrameSet() {
        return new FrameSet();
    }

    public Frame createFrame() {
        return new Frame();
    }

    public Data createData() {
        return new Data();
    }

    public MbusRecord createMbusRecord() {
        return new MbusRecord();
    }

    public Key createKey() {
        return new Key();
    }

    public Value createValue() {
        return new Value();
    }

}
