package com.prividex.mbsscodec.devices.slc;

import com.prividex.mbsscodec.commands.ReadOptions;

/**
 * 
 * Options for read data command (like antenna selection etc.)<p>
 * 
 * Right now just the antenna selection is supported for SLC.
 * 
 *
 */
public class SlcReadOptions implements ReadOptions {

	/**
	 * Defaults to the internal antenna; setAntenna also falls back to it on null, so the field
	 * stays non-null after construction or setting.
	 */
	private SlcAntennaSelection antenna = SlcAntennaSelection.INTERNAL_ANTENNA;

	protected SlcAntennaSelection getAntenna() {
		return antenna;
	}

	protected void setAntenna(SlcAntennaSelection antenna) {
		this.antenna = antenna != null ? antenna : SlcAntennaSelection.INTERNAL_ANTENNA;
	}

	@Override
	public Integer get() {
		return antenna != null ? antenna.getValue() : 0;
	}

	@Override
	public void accept(Integer value) {
		// A null value is read as 0; what fromValue returns for an unknown code is left to
		// SlcAntennaSelection.
		antenna = SlcAntennaSelection.fromValue(value != null ? value.intValue() : 0);
	}
	
}
