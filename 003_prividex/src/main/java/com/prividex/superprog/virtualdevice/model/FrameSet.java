/*
 * JAXB binding for a FrameSet element: an ordered list of Frame children plus a required
 * ApplicationReset attribute; VirtualDevice holds a list of these.
 */
package com.prividex.superprog.virtualdevice.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "frame"
})
@XmlRootElement(name = "FrameSet")
public class FrameSet {

    @XmlElement(name = "Frame")
    protected List<Frame> frame;
    // Held as an unbounded BigInteger, so any integer text parses without overflow; stays null
    // when the attribute is absent.
    @XmlAttribute(name = "ApplicationReset", required = true)
    protected BigInteger applicationReset;

    // Lazily created live list; frames are added by changing it, since no setter exists.
    public List<Frame> getFrame() {
        if (frame == null) {
            frame = new ArrayList<Frame>();
        }
        return this.frame;
    }

    public BigInteger getApplicationReset() {
        return applicationReset;
    }

    public void setApplicationReset(BigInteger value) {
        this.applicationReset = value;
    }

}
