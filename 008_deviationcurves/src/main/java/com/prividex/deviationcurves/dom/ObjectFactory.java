/*
 * JAXB uses this registry to create each bound class of this package when a context is built from
 * the package; every method just returns a new empty instance.
 */
package com.prividex.deviationcurves.dom;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public DeviationCurve createDeviationCurve() {
        return new DeviationCurve();
    }

    public DefaultParameters createDefaultParameters() {
        return new DefaultParameters();
    }

    public FlowMeter createFlowMeter() {
        return new FlowMeter();
    }

    public Data createData() {
        return new Data();
    }

    public FlowDeviation createFlowDeviation() {
        return new FlowDeviation();
    }

    public RotationDeviation createRotationDeviation() {
        return new RotationDeviation();
    }

}
