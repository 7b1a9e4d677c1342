/*
 * Enumerates manufacturers, giving each a three-letter manufacturer id taken from the string
 * constants of the nested MFG class; getMfgId returns that id. Because the MFG values are static
 * final strings, they are compile-time constants and can also be used where one is required, such
 * as in annotations or switch labels.
 */
package com.prividex.tasks.api;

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

    final private String mfgId;

    KnownManufacturer(String mfg) {
        this.mfgId = mfg;
    }

    public String getMfgId() {
        return mfgId;
    }
    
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
