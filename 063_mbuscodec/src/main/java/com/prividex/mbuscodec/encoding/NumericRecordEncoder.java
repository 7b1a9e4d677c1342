/*
 * Holds the VIB bytes and flags shared by numeric encoders and turns the VIB into a value
 * multiplier. prepareVib must run before getVibData, so that getVibData returns the VIB a
 * VibProvider record carries.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.body.drh.vib.Vib;
import com.prividex.mbuscodec.decoding.body.drh.vib.VibImpl;

public abstract class NumericRecordEncoder extends BaseRecordEncoder {
	protected boolean noVib = false;
	protected boolean isFinalValue = false;
	protected boolean isCompactProfile = false;
	
	/**
	 * Set after the super constructor returns, so it starts as the inherited vibData. prepareVib
	 * overwrites it, and the new value stays for later records.
	 */
	private byte[] finalVibData = vibData;

	public NumericRecordEncoder(byte[] vibData, final byte len, boolean cp, boolean noVif, boolean finalValue) {
		super(vibData, len);
		this.isCompactProfile = cp;
		this.noVib = noVif;
		this.isFinalValue = finalValue;
	}
	
	/** Prepares multiplier, based on VIB data. */
	protected double prepareVib(IMbusRecord tmp) {
		double m = 1.0d;
		if (tmp instanceof VibProvider) {
			finalVibData = ((VibProvider)tmp).getVibValue();
		}
		if (finalVibData != null && finalVibData.length > 0 && !noVib) {
			final Vib vib = new VibImpl(finalVibData);
			// The multiplier remains 1.0 when there is no VIB, when noVib is set, or when
			// isFinalValue is set.
			m = isFinalValue ? 1.0d : vib.multiplier();
		}
		return m;
	}
	
	protected byte[] getVibData() {
		return finalVibData;
	}
	
}
