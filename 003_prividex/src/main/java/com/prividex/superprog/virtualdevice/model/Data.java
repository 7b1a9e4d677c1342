/*
 * JAXB binding for a Data element holding MbusRecord children in document order; a Frame carries
 * one as its required child.
 */
package com.prividex.superprog.virtualdevice.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mbusRecord"
})
@XmlRootElement(name = "Data")
public class Data {

    @XmlElement(name = "MbusRecord")
    protected List<MbusRecord> mbusRecord;

    // Creates the list on first call and returns the live list itself; with no setter, records are
    // added through it.
    public List<MbusRecord> getMbusRecord() {
        if (mbusRecord == null) {
            mbusRecord = new ArrayList<MbusRecord>();
        }
        return this.mbusRecord;
    }

}
