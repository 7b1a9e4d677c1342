/*
 * JAXB binding for a Value element: its text content becomes value, and it has a required
 * PhysicalUnit attribute. Any other attributes on the element are kept in otherAttributes, keyed
 * by qualified name, so they survive a read-and-write round trip.
 */
package com.prividex.superprog.virtualdevice.model;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "Value")
public class Value {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "PhysicalUnit", required = true)
    protected String physicalUnit;
    // Created eagerly and returned live with no setter, so extra attributes are added or removed
    // through getOtherAttributes.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPhysicalUnit() {
        return physicalUnit;
    }

    public void setPhysicalUnit(String value) {
        this.physicalUnit = value;
    }

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
