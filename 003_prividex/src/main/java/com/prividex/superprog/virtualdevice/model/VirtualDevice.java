/*
 * Root JAXB binding for a VirtualDevice document: zero or more Data text elements, then zero or
 * more FrameSet elements, with required FileVersion and FwVersion attributes. FrameSet nests
 * Frame, Data and MbusRecord, so unmarshalling this root builds the whole tree.
 */
package com.prividex.superprog.virtualdevice.model;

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
    "data",
    "frameSet"
})
@XmlRootElement(name = "VirtualDevice")
public class VirtualDevice {

    // Bound as plain strings, so these Data children keep only their text, unlike the Data class
    // used inside Frame.
    @XmlElement(name = "Data")
    protected List<String> data;
    @XmlElement(name = "FrameSet")
    protected List<FrameSet> frameSet;
    @XmlAttribute(name = "FileVersion", required = true)
    protected String fileVersion;
    @XmlAttribute(name = "FwVersion", required = true)
    protected String fwVersion;

    // Both list getters create their list on first call and return it live; add to it, since there
    // are no setters.
    public List<String> getData() {
        if (data == null) {
            data = new ArrayList<String>();
        }
        return this.data;
    }

    public List<FrameSet> getFrameSet() {
        if (frameSet == null) {
            frameSet = new ArrayList<FrameSet>();
        }
        return this.frameSet;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String value) {
        this.fileVersion = value;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String value) {
        this.fwVersion = value;
    }

}
