/*
 * Lists manufacturers known to this module, each bound to its three-character M-Bus code. The
 * nested constant class holds the same codes as plain strings.
 */
package com.prividex.device.identification.mbus.api;

/**
 * The 3 character ID used to specify manufacturer in M-Bus.
 *
 */
public enum KnownManufacturer {

	Prividex(MFG.PRIVIDEX),
	AdeunisRF(MFG.ADEUNIS_RF),
	Danfoss(MFG.DANFOS),
	Wehrle(MFG.WEHRLE),
	EiElectronics(MFG.EI_ELECTRONICS),
	MuellerElectronic(MFG.MUELLER_ELECTRONIC),
	Zenner(MFG.ZENNER),
	NeoVac(MFG.NEOVAC),
	Sensus(MFG.SENSUS);
	
	private final String mfgId;
	
	KnownManufacturer(String mfg) {
		this.mfgId = mfg;
	}
	
	public String getMfgId() {
		return mfgId;
	}
	
	/**
	 * These are compile-time String constants, so the codes can also appear where Java requires
	 * constant expressions, such as annotation values.
	 */
	public static class MFG {
		public static final String PRIVIDEX = "SON";
		public static final String ADEUNIS_RF = "ARF";
		public static final String DANFOS = "DFS";
		public static final String WEHRLE = "WEH";
		public static final String MUELLER_ELECTRONIC = "MEH";
		public static final String EI_ELECTRONICS = "EIE";
		public static final String ZENNER = "ZRI";
		public static final String NEOVAC = "NEO";
		public static final String SENSUS = "SEN";
	}
}
