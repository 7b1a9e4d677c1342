/*
 * Enumerates UI control kinds, each paired with the Java class its value uses, which getTypeClass
 * returns. Several kinds share one class: ENUM, ENUM_SP and ENUM_RB all use Enum, and LCD_CONFIG
 * uses LcdConfiguration.
 */
package com.prividex.tasks.api.annotations.manualentry;

import java.util.Date;

/**
 * This enum provides possible UI types for a controls type configuration.
 *
 */
public enum UiType {

    DOUBLE(Double.class),
    INTEGER(Integer.class),
    BOOLEAN(Boolean.class),
    ENUM(Enum.class),
    ENUM_SP(Enum.class),
    ENUM_RB(Enum.class),
    AUTO(Object.class),
    AES_KEY(String.class),
    BUTTON(String.class),
    STRING(String.class),
    DATE(Date.class),
    SET_DAY(Date.class),
    LCD_CONFIG(LcdConfiguration.class),
    HOUR_OF_DAY(Integer.class),
    DAY_OF_WEEK(Integer.class),
    PART_OF_MONTH(Integer.class),
    MONTH(Integer.class),
    ;
    private Class<?> myClass;

    private UiType(Class<?> cl) {
        this.myClass = cl;
    }

    public Class<?> getTypeClass() {
        return myClass;
    }
}
