/*
 * Lists the units a value can be expressed in, each with a text id, an encoded code, a scale
 * coefficient, a unit label and a number pattern. It finds a unit from its text id. Codes up to
 * 0x1F carry plain labels, while codes from 0x2880 up carry the same fields for labels ending in
 * /p. The lookup runs over ids only, so nothing here maps a code back to a unit.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Unit541 implements MbusEnum {

    /*
     ID: identifier of the unit
     Val: encoded value
     Coeff: Coefficient for conversion between different units
     - Example: 1kWh is coeff 1.0, 0.01kWh is 0.01 , 0.001kWh is 0.001
     Unit: unit label
     Format: number format pattern
     */
    UNCHANGED("unchanged", -1L, 1.0, "", ""),
    /**
     * Each row keeps coeff and format in step: the pattern shows as many decimals as the
     * coefficient has, so 0.001 pairs with "0.000" and 1.0 with "0".
     */
    UC_0001_KWH("0.001kWh", 0x3L, 0.001, "kWh", "0.000"),
    UC_001_KWH("0.01kWh", 0x4L, 0.01, "kWh", "0.00"),
    UC_01_KWH("0.1kWh", 0x5L, 0.1, "kWh", "0.0"),
    UC_1_KWH("1kWh", 0x6L, 1.0, "kWh", "0"),
    UC_001_MWH("0.01MWh", 0x7L, 0.01, "MWh", "0.00"),
    UC_0001_MJ("0.001MJ", 0xBL, 0.001, "MJ", "0.000"),
    UC_001_MJ("0.01MJ", 0xCL, 0.01, "MJ", "0.00"),
    UC_01_MJ("0.1MJ", 0xDL, 0.1, "MJ", "0.0"),
    UC_1_MJ("1MJ", 0xEL, 1.0, "MJ", "0"),
    UC_001_GJ("0.01GJ", 0xFL, 0.01, "GJ", "0.00"),
    UC_0001_M3("0.001m3", 0x13L, 0.001, "m3", "0.000"),
    UC_001_M3("0.01m3", 0x14L, 0.01, "m3", "0.00"),
    UC_01_M3("0.1m3", 0x15L, 0.1, "m3", "0.0"),
    UC_1_M3("1m3", 0x16L, 1.0, "m3", "0"),
    /**
     * Coefficient 10.0 is the only one above one, shared with UC_10_T, and its pattern has no
     * decimals.
     */
    UC_10_M3("10m3", 0x17L, 10.0, "m3", "00"),
    UC_1_KG("1kg", 0x1BL, 1.0, "kg", "0"),
    UC_001_T("0.01t", 0x1CL, 0.01, "t", "0.00"),
    UC_01_T("0.1t", 0x1DL, 0.1, "t", "0.0"),
    UC_1_T("1t", 0x1EL, 1.0, "t", "0"),
    UC_10_T("10t", 0x1FL, 10.0, "t", "00"),

    /**
     * These codes are int literals widened to long, unlike the L-suffixed ones above; the stored
     * value is the same.
     */
    UF_0001_WHP("0.001Wh/p", 0x2880, 0.001, "Wh/p", "0.000"),
    UF_001_WHP("0.01Wh/p", 0x2881, 0.01, "Wh/p", "0.00"),
    UF_01_WHP("0.1Wh/p", 0x2882, 0.1, "Wh/p", "0.0"),
    UF_0001_KWHP("0.001kWh/p", 0x2883, 0.001, "kWh/p", "0.000"),
    UF_001_KWHP("0.01kWh/p", 0x2884, 0.01, "kWh/p", "0.00"),
    /**
     * Codes skip 0x2885 to 0x2887 between the kWh/p and kJ/p rows, so no row uses those values.
     */
    UF_0001_KJP("0.001kJ/p", 0x2888, 0.001, "kJ/p", "0.000"),
    UF_001_KJP("0.01kJ/p", 0x2889, 0.01, "kJ/p", "0.00"),
    UF_01_KJP("0.1kJ/p", 0x288A, 0.1, "kJ/p", "0.0"),
    UF_0001_MJP("0.001MJ/p", 0x288B, 0.001, "MJ/p", "0.000"),
    UF_001_MJP("0.01MJ/p", 0x288C, 0.01, "MJ/p", "0.00"),

    UF_0001_LP("0.001l/p", 0x2890, 0.001, "l/p", "0.000"),
    UF_001_LP("0.01l/p", 0x2891, 0.01, "l/p", "0.00"),
    UF_01_LP("0.1l/p", 0x2892, 0.1, "l/p", "0.0"),
    UF_0001_M3P("0.001m3/p", 0x2893, 0.001, "m3/p", "0.000"),
    UF_001_M3P("0.01m3/p", 0x2894, 0.01, "m3/p", "0.00"),
    UF_01_M3P("0.1m3/p", 0x2895, 0.1, "m3/p", "0.0"),
    UF_1_M3P("1m3/p", 0x2896, 1.0, "m3/p", "0"),

    UF_0001_KGP("0.001kg/p", 0x2898, 0.001, "kg/p", "0.000"),
    UF_001_KGP("0.01kg/p", 0x2899, 0.01, "kg/p", "0.00"),
    UF_01_KGP("0.1kg/p", 0x289A, 0.1, "kg/p", "0.0"),
    UF_0001_TP("0.001t/p", 0x289B, 0.001, "t/p", "0.000"),
    UF_001_TP("0.01t/p", 0x289C, 0.01, "t/p", "0.00"),;

    private String id;
    private long value;
    private double coeff;
    private String unit;
    private String format;

    // Reverse-lookup map for getting a constant from its id
    private static Map<String, Unit541> mapIds = new HashMap<String, Unit541>();

    static {
        for (Unit541 unit : Unit541.values()) {
            mapIds.put(unit.id, unit);
        }
    }

    private Unit541(String id, long value, double coeff, String unit, String format) {
        this.id = id;
        this.value = value;
        this.coeff = coeff;
        this.unit = unit;
        this.format = format;
    }

    /**
     * Returns null for an id not in the table, e.g. "0.01kwh" with a lower-case w.
     */
    public static Unit541 fromId(String id) {
        return mapIds.get(id);
    }

    /* (non-Javadoc)
     * @see com.prividex.mbuscodec.encoding.metadata.MbusEnum#getId()
     */
    @Override
	public String getId() {
        return this.id;
    }

    /* (non-Javadoc)
     * @see com.prividex.mbuscodec.encoding.metadata.MbusEnum#getValue()
     */
    @Override
	public long getValue() {
        return this.value;
    }

    public double getCoeff() {
        return this.coeff;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getFormat() {
        return this.format;
    }
}
