/*
 * One sample point of the flow curve: a Flow value paired with its Deviation, written as two child
 * elements in that order and collected in the flow list of Data.
 */
package com.prividex.deviationcurves.dom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"flow", "deviation"})
@XmlRootElement(name = "FlowDeviation")
public class FlowDeviation {
    // Both fields are primitive, so a missing element reads back as 0.0.
    @XmlElement(name = "Flow")
    protected double flow;
    @XmlElement(name = "Deviation")
    protected double deviation;

    public double getFlow() {
        return flow;
    }

    public void setFlow(double value) {
        this.flow = value;
    }

    public double getDeviation() {
        return deviation;
    }

    public void setDeviation(double value) {
        this.deviation = value;
    }

}
