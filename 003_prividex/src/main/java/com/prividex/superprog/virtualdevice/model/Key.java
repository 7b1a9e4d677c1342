/*
 * JAXB binding for the Key child of an MbusRecord, with two required string attributes, AccessKey
 * and Name, and five optional ones. Subunit, Tariff, Storage and Function are boxed Integers, so
 * an absent attribute stays null instead of reading as 0. Origin goes through the shared Origin
 * enum and its XmlEnumValue names.
 */
package com.prividex.superprog.virtualdevice.model;

import com.prividex.xmlfile.common.elements.Origin;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Key")
public class Key {

    /**
     * These two attributes are required only in the binding; the setters still accept null, and
     * nothing in this class checks that they are present.
     */
    @XmlAttribute(name = "AccessKey", required = true)
    protected String accessKey;
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    @XmlAttribute(name = "Subunit")
    protected Integer subunit;
    @XmlAttribute(name = "Tariff")
    protected Integer tariff;
    @XmlAttribute(name = "Storage")
    protected Integer storage;
    @XmlAttribute(name = "Function")
    protected Integer function;
    /**
     * Unmarshalled by matching the attribute text against Origin's XmlEnumValue strings, such as
     * Data_link for DATA_LINK.
     */
    @XmlAttribute(name = "Origin")
    protected Origin origin;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String value) {
        this.accessKey = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Integer getSubunit() {
        return subunit;
    }

    public void setSubunit(Integer value) {
        this.subunit = value;
    }

    public Integer getTariff() {
        return tariff;
    }

    public void setTariff(Integer value) {
        this.tariff = value;
    }

    public Integer getStorage() {
        return storage;
    }

    public void setStorage(Integer value) {
        this.storage = value;
    }

    public Integer getFunction() {
        return function;
    }

    public void setFunction(Integer value) {
        this.function = value;
    }

    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(Origin value) {
        this.origin = value;
    }

}
