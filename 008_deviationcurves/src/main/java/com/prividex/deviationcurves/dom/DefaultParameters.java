/*
 * Holds the three numeric defaults of a curve, each bound to its own child element, written in the
 * order FlowCutoff, FlowSaturation, PulseFactor.
 */
package com.prividex.deviationcurves.dom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"flowCutoff", "flowSaturation", "pulseFactor"})
@XmlRootElement(name = "DefaultParameters")
public class DefaultParameters {
    // All three are primitive doubles, so if an element is absent on unmarshal the field keeps
    // 0.0, and a missing value can't be told apart from an explicit zero; marshalling always
    // writes all three.
    @XmlElement(name = "FlowCutoff")
    protected double flowCutoff;
    @XmlElement(name = "FlowSaturation")
    protected double flowSaturation;
    @XmlElement(name = "PulseFactor")
    protected double pulseFactor;

    public double getFlowCutoff() {
        return flowCutoff;
    }

    public void setFlowCutoff(double value) {
        this.flowCutoff = value;
    }

    public double getFlowSaturation() {
        return flowSaturation;
    }

    public void setFlowSaturation(double value) {
        this.flowSaturation = value;
    }

    public double getPulseFactor() {
        return pulseFactor;
    }

    public void setPulseFactor(double value) {
        this.pulseFactor = value;
    }

}
