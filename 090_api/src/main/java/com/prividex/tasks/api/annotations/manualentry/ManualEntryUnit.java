/*
 * Enumerates the measurement units a manual entry can carry, each paired with the display text
 * that both getUnit and toString return; EMPTY pairs with an empty string.
 */
package com.prividex.tasks.api.annotations.manualentry;

import java.util.Map;

public enum ManualEntryUnit {

    KWH("kWh"),
    MWH("MWh"),
    MJ("MJ"),
    GJ("GJ"),
    BTU("Btu"),
    M3("m³"),
    USGALLON("USgallon"),
    KG("kg"),
    T("t"),
    WHP("Wh/p"),
    KWHP("kWh/p"),
    KJP("kJ/p"),
    MJP("MJ/p"),
    LP("l/p"),
    M3P("m³/p"),
    KGP("kg/p"),
    TP("t/p"),
    EMPTY("");

    private String unit;
    private static Map<String, ManualEntryUnit> mapIds;

    private ManualEntryUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return unit;
    }
}
