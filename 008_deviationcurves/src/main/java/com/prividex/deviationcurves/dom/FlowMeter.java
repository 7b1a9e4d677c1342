/*
 * Describes one flow meter entry, and DeviationCurve holds a list of these. JAXB writes the child
 * elements in the propOrder sequence and puts DecimalsInPulseFactor on the FlowMeter element
 * itself as an attribute. Most values are primitives that fall back to zero when absent, while PN
 * can repeat and DecimalsInPulseFactor can be missing.
 */
package com.prividex.deviationcurves.dom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"qi", "qp", "qs", "clazz", "ps", "pn", "thetaqMin", "thetaqMax", "dn", "articleNumber", "maxFrequency"})
@XmlRootElement(name = "FlowMeter")
public class FlowMeter {

    // qi, qp and qs have no @XmlElement, so under field access they bind to lowercase elements
    // named after the fields, unlike the capitalised names given to the other fields.
    protected double qi;
    protected double qp;
    protected double qs;
    // class is a reserved word in Java, so the field is named clazz and the element name is set
    // here.
    @XmlElement(name = "class")
    protected int clazz;
    @XmlElement(name = "PS")
    protected int ps;
    // PN can repeat: each PN element adds one Integer to this list, and the explicit type tells
    // JAXB the element type that the generic List erases.
    @XmlElement(name = "PN", type = Integer.class)
    protected List<Integer> pn;
    @XmlElement(name = "ThetaqMin")
    protected int thetaqMin;
    @XmlElement(name = "ThetaqMax")
    protected int thetaqMax;
    @XmlElement(name = "DN")
    protected int dn;
    @XmlElement(name = "ArticleNumber", required = true)
    protected String articleNumber;
    @XmlElement(name = "MaxFrequency")
    protected int maxFrequency;
    // This is a boxed attribute, so it is null when absent and left out on marshal; callers must
    // handle null here, unlike for the int fields.
    @XmlAttribute(name = "DecimalsInPulseFactor")
    protected Integer decimalsInPulseFactor;

    public double getQi() {
        return qi;
    }

    public void setQi(double value) {
        this.qi = value;
    }

    public double getQp() {
        return qp;
    }

    public void setQp(double value) {
        this.qp = value;
    }

    public double getQs() {
        return qs;
    }

    public void setQs(double value) {
        this.qs = value;
    }

    /**
     * Gets the value of the clazz property.
     */
    public int getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     */
    public void setClazz(int value) {
        this.clazz = value;
    }

    public int getPS() {
        return ps;
    }

    public void setPS(int value) {
        this.ps = value;
    }

    public List<Integer> getPN() {
        if (pn == null) {
            pn = new ArrayList<Integer>();
        }
        return this.pn;
    }

    public int getThetaqMin() {
        return thetaqMin;
    }

    public void setThetaqMin(int value) {
        this.thetaqMin = value;
    }

    public int getThetaqMax() {
        return thetaqMax;
    }

    public void setThetaqMax(int value) {
        this.thetaqMax = value;
    }

    public int getDN() {
        return dn;
    }

    public void setDN(int value) {
        this.dn = value;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String value) {
        this.articleNumber = value;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(int value) {
        this.maxFrequency = value;
    }

    public Integer getDecimalsInPulseFactor() {
        return decimalsInPulseFactor;
    }

    public void setDecimalsInPulseFactor(Integer value) {
        this.decimalsInPulseFactor = value;
    }
}
