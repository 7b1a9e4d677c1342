/*
 * Maps the root DeviationCurve element, with its scalar attributes and its SaveDate,
 * DefaultParameters, FlowMeter and Data children, onto the fields below. Access is by field, so an
 * unmarshaller fills these fields directly and never calls the setters. The nested
 * DefaultParameters, FlowMeter and Data objects carry the parameters and the point lists;
 * DeviationCurve only ties them together under one root.
 */
package com.prividex.deviationcurves.dom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"saveDate", "defaultParameters", "flowMeter", "data"})
@XmlRootElement(name = "DeviationCurve")
public class DeviationCurve {
    // Bound as xs:dateTime; it is optional, so it stays null when no SaveDate element is present.
    @XmlElement(name = "SaveDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar saveDate;
    // required only shapes a generated schema; unmarshalling without schema validation leaves this
    // null if the element is missing, so callers should check before use.
    @XmlElement(name = "DefaultParameters", required = true)
    protected DefaultParameters defaultParameters;
    @XmlElement(name = "FlowMeter")
    protected List<FlowMeter> flowMeter;
    @XmlElement(name = "Data", required = true)
    protected Data data;
    @XmlAttribute(name = "FormatVersion", required = true)
    protected int formatVersion;
    @XmlAttribute(name = "Identification", required = true)
    protected int identification;
    @XmlAttribute(name = "Version", required = true)
    protected int version;
    // Unlike the other attributes this one is boxed, so an absent Revision stays null and is left
    // out when marshalled.
    @XmlAttribute(name = "Revision")
    protected Integer revision;
    @XmlAttribute(name = "CurveName", required = true)
    protected String curveName;
    @XmlAttribute(name = "Temperature", required = true)
    protected double temperature;
    @XmlAttribute(name = "UseTempCompensation", required = true)
    protected boolean useTempCompensation;

    public XMLGregorianCalendar getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(XMLGregorianCalendar value) {
        this.saveDate = value;
    }

    public DefaultParameters getDefaultParameters() {
        return defaultParameters;
    }

    public void setDefaultParameters(DefaultParameters value) {
        this.defaultParameters = value;
    }

    // There is no setter; the FlowMeter list is created on first access and edited in place.
    public List<FlowMeter> getFlowMeter() {
        if (flowMeter == null) {
            flowMeter = new ArrayList<FlowMeter>();
        }
        return this.flowMeter;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data value) {
        this.data = value;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(int value) {
        this.formatVersion = value;
    }

    public int getIdentification() {
        return identification;
    }

    public void setIdentification(int value) {
        this.identification = value;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int value) {
        this.version = value;
    }

    // A null revision is reported as 0, so callers can't tell a missing attribute from
    // Revision="0"; setRevision(null) removes the attribute again.
    public int getRevision() {
        if (revision == null) {
            return 0;
        } else {
            return revision;
        }
    }

    public void setRevision(Integer value) {
        this.revision = value;
    }

    public String getCurveName() {
        return curveName;
    }

    public void setCurveName(String value) {
        this.curveName = value;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double value) {
        this.temperature = value;
    }

    public boolean isUseTempCompensation() {
        return useTempCompensation;
    }

    public void setUseTempCompensation(boolean value) {
        this.useTempCompensation = value;
    }

}
