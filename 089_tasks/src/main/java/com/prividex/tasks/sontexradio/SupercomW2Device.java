/*
 * Describes a W2 radio device: regex constants for its QR codes, article and cross-maker id, fixed
 * known-device and model answers, and a manufacturer check.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw2.SupercomW2;

public class SupercomW2Device extends PrividexRadioDevice {

    public static final String BOX_QR_PATTERN = "^http://qr.tefm.ch/\\?rub=(SMW2R[-A-Z0-9]*)&NS=([0-9]*)&AC=([0-9A-F]*)&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$";

    /**
     * With REPLACEMENT_PATTERN, &MF=SON is inserted before the &AC= part, which turns a label code
     * into the form FULL_PATTERN matches when the article starts with SMW2R.
     */
    public static final String REWRITE_PATTERN = "^(http://qr.tefm.ch/\\?rub=SMW2[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-9A-F]{4})$";
    public static final String FULL_PATTERN = "^http://qr.tefm.ch/\\?rub=(SMW2R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-9A-F]{4})$";
    public static final String DEVICELABEL_PATTERN = "^http://qr.tefm.ch/\\?rub=(SMW2R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&AC=([0-9A-F]{4})$";
    public static final String REPLACEMENT_PATTERN = "$1&MF=SON$2";

    /**
     * An E, the captured SON, the literal 25 and eight captured digits; with no end anchor, longer
     * ids also match.
     */
    public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_RADIO = "^[E](SON)25([0-9]{8})";

    /**
     * Not anchored at the start; four to 24 characters follow the prefix.
     */
    public static final String ARTICLE_PATTERN = "(SMW2R[-A-Z0-9]{4,24})$";

    public SupercomW2Device() {

    }

    public SupercomW2Device(long radioAddress) {
        setRadioAddress(radioAddress);
        setDeviceType(null);
        setVersion(null);
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SupercomW2.instance;
    }

    @Override
    public ModelIdentification getModel() {
        return PrividexModelIdentification.PRIVIDEX_W2R;
    }

    /**
     * Only the Prividex manufacturer id is accepted; a null id gives false.
     */
    @Override
    protected boolean isValidManufacturer(String manufacturerId) {
        return KnownManufacturer.Prividex.getMfgId().equals(manufacturerId);
    }
}
