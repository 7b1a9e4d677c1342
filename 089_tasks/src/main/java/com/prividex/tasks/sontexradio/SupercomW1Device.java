/*
 * Describes a W1 radio device: regex constants for its QR codes, articles and cross-maker ids,
 * fixed known-device and model answers, and a manufacturer check.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw1.SupercomW1;

public class SupercomW1Device extends PrividexRadioDevice {

    /**
     * Like the device label patterns, this one has an escaped question mark before rub; a dot
     * in the host also matches any character.
     */
    public static final String BOX_QR_PATTERN = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&AC=([0-9A-F]*)&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$";
    public static final String BOX_QR_PATTERN_OMS = "^http://qr.tefm.ch/\\?rub=(SMW1O[-A-Z0-9]*)&NS=([0-9]*)&AC=([0-9A-F]*)&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$";

    /**
     * Used with REPLACEMENT_PATTERN: group 1 is the code up to the 28= value and group 2 the &AC=
     * part, so rub=SMW1R-X&NS=1&28=2&AC=00FF becomes rub=SMW1R-X&NS=1&28=2&MF=SON&AC=00FF, which
     * FULL_PATTERN (or FULL_PATTERN_OMS for SMW1O) then matches.
     */
    public static final String REWRITE_PATTERN ="^(http://qr.tefm.ch/\\?rub=SMW1[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-9A-F]{4})$";
    /**
     * Groups: article, serial, three-letter maker code and four hex digits; the label patterns
     * drop the maker group.
     */
    public static final String FULL_PATTERN = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-9A-F]{4})$";
    public static final String DEVICELABEL_PATTERN = "^http://qr.tefm.ch/\\?rub=(SMW1R[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&AC=([0-9A-F]{4})$";
    public static final String FULL_PATTERN_OMS = "^http://qr.tefm.ch/\\?rub=(SMW1O[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-9A-F]{4})$";
    public static final String DEVICELABEL_PATTERN_OMS = "^http://qr.tefm.ch/\\?rub=(SMW1O[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&AC=([0-9A-F]{4})$";
    public static final String REPLACEMENT_PATTERN = "$1&MF=SON$2";

    /**
     * Not anchored at the start, so text may precede the article; four to 24 characters follow the
     * prefix.
     */
    public static final String ARTICLE_PATTERN = "(SMW1R[-A-Z0-9]{4,24})$";
    public static final String ARTICLE_PATTERN_OMS = "(SMW1O[-A-Z0-9]{4,24})$";

    /**
     * Match an E, capture SON, require 23 (24 in the wireless M-Bus form), then capture eight
     * digits; with no end anchor, longer ids also match.
     */
    public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_RADIO = "^[E](SON)23([0-9]{8})";
    public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_WMBUS = "^[E](SON)24([0-9]{8})";

    public SupercomW1Device() {

    }

    public SupercomW1Device(long radioAddress) {
        setRadioAddress(radioAddress);
        setDeviceType(null);
        setVersion(null);
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SupercomW1.instance;
    }

    @Override
    public ModelIdentification getModel() {
        return PrividexModelIdentification.PRIVIDEX_W1R;
    }

    /**
     * Only the Prividex manufacturer id is accepted, compared case-sensitively; a null id gives
     * false.
     */
    @Override
    protected boolean isValidManufacturer(String manufacturerId) {
        return KnownManufacturer.Prividex.getMfgId().equals(manufacturerId);
    }
}
