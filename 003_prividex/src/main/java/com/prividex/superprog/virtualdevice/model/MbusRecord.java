/*
 * JAXB binding for one MbusRecord inside Data: a required Key element followed by a required Value
 * element, in the order propOrder fixes, plus optional FrameCount, IndexInFrame and Raw
 * attributes. Key and Value are plain references, so their getters return null until set or
 * unmarshalled.
 */
package com.prividex.superprog.virtualdevice.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "key",
    "value"
})
@XmlRootElement(name = "MbusRecord")
public class MbusRecord {

    @XmlElement(name = "Key", required = true)
    protected Key key;
    @XmlElement(name = "Value", required = true)
    protected Value value;
    // Boxed Integers, so a record without these attributes reads as null rather than 0.
    @XmlAttribute(name = "FrameCount")
    protected Integer frameCount;
    @XmlAttribute(name = "IndexInFrame")
    protected Integer indexInFrame;
    // HexBinaryAdapter turns the attribute text into bytes and back, for example "0A1F" to the two
    // bytes 0x0A and 0x1F; the getter and setter pass the same array reference.
    @XmlAttribute(name = "Raw")
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] raw;

    public Key getKey() {
        return key;
    }

    public void setKey(Key value) {
        this.key = value;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public Integer getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(Integer value) {
        this.frameCount = value;
    }

    public Integer getIndexInFrame() {
        return indexInFrame;
    }

    public void setIndexInFrame(Integer value) {
        this.indexInFrame = value;
    }

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] value) {
        this.raw = value;
    }

}
