/*
 * JAXB binding for a Frame element whose single child is a Data element declared required;
 * FrameSet lists frames in order.
 */
package com.prividex.superprog.virtualdevice.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data"
})
@XmlRootElement(name = "Frame")
public class Frame {

    @XmlElement(name = "Data", required = true)
    protected Data data;

    // Returns null until set or unmarshalled; unlike the list getters elsewhere, no default Data
    // is created here.
    public Data getData() {
        return data;
    }

    public void setData(Data value) {
        this.data = value;
    }

}
