/*
 * Enum for the Origin attribute of Key, tying each constant to its XML spelling through
 * XmlEnumValue and the value field.
 */
package com.prividex.xmlfile.common.elements;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "origin")
@XmlEnum
public enum Origin {

    @XmlEnumValue("Data_link")
    DATA_LINK("Data_link"),
    @XmlEnumValue("Header")
    HEADER("Header"),
    @XmlEnumValue("Records")
    RECORDS("Records"),
    @XmlEnumValue("Idle_filler")
    IDLE_FILLER("Idle_filler"),
    @XmlEnumValue("Manufacturer_data_block")
    MANUFACTURER_DATA_BLOCK("Manufacturer_data_block");
    private final String value;

    Origin(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear search for an exact, case-sensitive match: "Header" gives HEADER, while "header" or
     * null throws IllegalArgumentException.
     */
    public static Origin fromValue(String v) {
        for (Origin c: Origin.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
