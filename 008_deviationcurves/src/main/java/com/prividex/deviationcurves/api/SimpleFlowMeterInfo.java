/*
 * Presents a JAXB FlowMeter as an IFlowMeterInfo for one pressure rating. Flow values, pressures,
 * class, temperature shifts, DN and article read and write the wrapped FlowMeter directly, so
 * those setters change that shared object; PN, serial number, type and maximum frequency are
 * fields of this class, copied at construction, and their setters leave the FlowMeter untouched.
 */
package com.prividex.deviationcurves.api;

import com.prividex.deviationcurves.dom.FlowMeter;

public class SimpleFlowMeterInfo implements IFlowMeterInfo {
	
	/**
	 * Not copied: SimpleDeviationCurve backs one info per PN with the same FlowMeter, so a setter
	 * on one is seen by the others.
	 */
	private final FlowMeter flowMeter;
	private int pn;
	private long serialNumber;
	private String type;
	private int frequency;
	
	/**
	 * Starts from an empty FlowMeter; PN, serial number and frequency are 0 and type is null until
	 * set.
	 */
	public SimpleFlowMeterInfo() {
		flowMeter=new FlowMeter();
	}
	
	public SimpleFlowMeterInfo(FlowMeter fm) {
		// Only for a meter with exactly one PN; the type is then the bare article number.
		if (fm.getPN().size() != 1)
			throw new IllegalArgumentException();
		flowMeter = fm;
		pn=fm.getPN().get(0);
		type=fm.getArticleNumber();
		serialNumber=0;
		frequency=fm.getMaxFrequency();
		
	}

	/**
	 * pn must be one of the meter's PNs.
	 */
	public SimpleFlowMeterInfo(FlowMeter fm, int pn) {
		// The type gets the PN appended, e.g. article A1 with PN 16 gives A1 (PN 16), keeping each
		// PN variant distinct as a map key.
		if (!fm.getPN().contains(pn))
			throw new IllegalArgumentException();
		flowMeter = fm;
		this.pn=pn;
		type=fm.getArticleNumber()+" (PN "+pn+")";
		serialNumber=0;
		frequency=fm.getMaxFrequency();
	}
	
	@Override
	public float getQi() {
		return (float) flowMeter.getQi();
	}
	public void setQi(float qi) {
		flowMeter.setQi(qi);
	}

	@Override
	public float getQp() {
		return (float) flowMeter.getQp();
	}
	public void setQp(float qp) {
		flowMeter.setQp(qp);
	}	

	@Override
	public float getQs() {
		return (float) flowMeter.getQs();
	}
	public void setQs(float qs) {
		flowMeter.setQs(qs);
	}

	@Override
	public int getDeviceClass() {
		return flowMeter.getClazz();
	}
	public void setDeviceClass(int dcl) {
		flowMeter.setClazz(dcl);
	}

	@Override
	public int getPS() {
		return flowMeter.getPS();
	}
	public void setPS(int ps) {
		flowMeter.setPS(ps);
	}

	@Override
	public int getPN() {
		return pn;
	}
	/**
	 * Changes only this info's PN; the FlowMeter's PN list is not touched.
	 */
	public void setPN(int pn) {
		this.pn=pn;
	}

	@Override
	public int getThetaQmin() {
		return flowMeter.getThetaqMin();
	}
	public void setThetaQmin(int qmin) {
		flowMeter.setThetaqMin(qmin);
	}

	@Override
	public int getThetaQmax() {
		return flowMeter.getThetaqMax();
	}
	public void setThetaQmax(int qmax) {
		flowMeter.setThetaqMax(qmax);
	}

	@Override
	public int getDN() {
		return flowMeter.getDN();
	}
	public void setDN(int dn) {
		flowMeter.setDN(dn);
	}

	@Override
	public long getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(long sn) {
		serialNumber=sn;
	}

	@Override
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getArticle() {
		// Unlike getType, this is the bare article number even for a PN variant.
		return flowMeter.getArticleNumber();
	}
	public void setArticle(String art) {
		flowMeter.setArticleNumber(art);
	}
	
	@Override
	public int getMaximumFrequency() {
		return frequency;
	}
	public void setMaximumFrequency(int fr) {
		frequency=fr;
	}

}
