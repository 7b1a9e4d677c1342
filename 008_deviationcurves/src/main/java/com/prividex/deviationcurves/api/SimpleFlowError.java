/*
 * Holds one flow and error pair, copied from raw numbers, another IFlowError or a JAXB
 * FlowDeviation, with no setters afterwards.
 */
package com.prividex.deviationcurves.api;

import com.prividex.deviationcurves.dom.FlowDeviation;

public class SimpleFlowError implements IFlowError {

	private double flow;
	private double error;

	public SimpleFlowError(double flow, double error) {
		super();
		this.flow = flow;
		this.error = error;
	}

	public SimpleFlowError(IFlowError fe) {
		this(fe.getFlow(), fe.getError());
	}
	
	public SimpleFlowError(FlowDeviation fe) {
		// The deviation value becomes the error.
		this(fe.getFlow(), fe.getDeviation());
	}	

	@Override
	public double getFlow() {
		return flow;
	}

	@Override
	public double getError() {
		return error;
	}

}
