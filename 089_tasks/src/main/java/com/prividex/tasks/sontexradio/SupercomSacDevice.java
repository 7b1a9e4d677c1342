/*
 * Describes a SAC radio device: regex constants for its box and device QR codes, labels and
 * article numbers, and fixed known-device and model answers. The constructor stores the radio
 * address and passes null to the type and version setters.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class SupercomSacDevice extends PrividexRadioDevice {

    /**
     * Groups: the article starting with 0SAC, an exactly eight-digit serial, and the digits after
     * 28=.
     */
    public static final String QR_PATTERN = "^http://qr\\.tefm\\.ch/\\?rub=(0SAC[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$";
    public static final String EISA2O_BOX_QR_PATTERN_OLD = "^https://exchange-platform\\.app/self/([0-9]*)/(EIE)/([0-9_]*)/([0-9A-Z]*)$";
    /**
     * Box codes capture five groups: a numeric segment, the maker code, the article, a segment of
     * digits and underscores, and an uppercase tail; the older form above has no article group.
     */
    public static final String EISA2O_BOX_QR_PATTERN = "^https://exchange-platform\\.app/self/([0-9]*)/(EIE)/(Ei6500-OMS[0-9A-Za-z-]*)/([0-9_]*)/([0-9A-Z]*)$";
    public static final String SA2O_BOX_QR_PATTERN = "^https://exchange-platform\\.app/self/([0-9]*)/(SON)/(SA2O[0-9A-Za-z-]*)/([0-9_]*)/([0-9A-Z]*)$";
    public static final String SA2R_BOX_QR_PATTERN = "^https://exchange-platform\\.app/self/([0-9]*)/(SON)/(SA2R[0-9A-Za-z-]*)/([0-9_]*)/([0-9A-Z]*)$";

    /**
     * Six semicolon-separated fields: maker code, eight digits, four hex digits, 0C or 0D in
     * either case, 1A, four digits; for example SON;12345678;ABCD;0c;1A;0001 matches.
     */
    public static final String SA2x_DEVICE_PATTERN = "^(SON);([0-9]{8}+);([0-9A-Fa-f]{4}+);(0[C-Dc-d]);(1[Aa]);([0-9]{4}+)$";
    public static final String EISA2O_DEVICE_PATTERN = "^(EIE);([0-9]{8}+);([0-9A-Fa-f]{4}+);(0[C-Dc-d]);(1[Aa]);([0-9]{4}+)$";
    public static final String SA2O_ARTICLE_PATTERN = "^(SA2O[0-9A-Za-z-]*)$";
    public static final String SA2R_ARTICLE_PATTERN = "^(SA2R[0-9A-Za-z-]*)$";
    public static final String EISA2O_ARTICLE_PATTERN = "^(Ei6500-OMS[0-9A-Za-z-]*)$";

    public SupercomSacDevice(long radioAddress) {
        setRadioAddress(radioAddress);
        setDeviceType(null);
        setVersion(null);
    }

    @Override
    public KnownDevice getKnownDevice() {
        return KnownPrividexDevice.SUPERCOM_SAC.instance;
    }

    @Override
    public ModelIdentification getModel() {
        return PrividexModelIdentification.PRIVIDEX_SAC;
    }
}
