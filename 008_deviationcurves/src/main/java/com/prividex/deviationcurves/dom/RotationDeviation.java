/*
 * One sample point of the rotation curve: a Rotation value and its Deviation, written as two child
 * elements in that order and collected in the rotation list of Data; both are primitive doubles,
 * so a missing element reads back as 0.0.
 */
package com.prividex.deviationcurves.dom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"rotation", "deviation"})
@XmlRootElement(name = "RotationDeviation")
public class RotationDeviation {
    @XmlElement(name = "Rotation")
    protected double rotation;
    @XmlElement(name = "Deviation")
    protected double deviation;

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double value) {
        this.rotation = value;
    }

    public double getDeviation() {
        return deviation;
    }

    public void setDeviation(double value) {
        this.deviation = value;
    }

}
