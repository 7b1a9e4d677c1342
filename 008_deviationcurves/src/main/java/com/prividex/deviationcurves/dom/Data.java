/*
 * Holds the two point lists of a curve for JAXB, which reads and writes them as repeated
 * FlowDeviation and RotationDeviation child elements, with every flow point written before any
 * rotation point.
 */
package com.prividex.deviationcurves.dom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"flowDeviation", "rotationDeviation"})
@XmlRootElement(name = "Data")
public class Data {

    @XmlElement(name = "FlowDeviation")
    protected List<FlowDeviation> flowDeviation;
    @XmlElement(name = "RotationDeviation")
    protected List<RotationDeviation> rotationDeviation;

    // There is no setter: the list is created on first call and returned live, so callers add
    // points by changing the returned list, and a Data with no FlowDeviation elements gives an
    // empty list rather than null.
    public List<FlowDeviation> getFlowDeviation() {
        if (flowDeviation == null) {
            flowDeviation = new ArrayList<FlowDeviation>();
        }
        return this.flowDeviation;
    }

    public List<RotationDeviation> getRotationDeviation() {
        if (rotationDeviation == null) {
            rotationDeviation = new ArrayList<RotationDeviation>();
        }
        return this.rotationDeviation;
    }

}
