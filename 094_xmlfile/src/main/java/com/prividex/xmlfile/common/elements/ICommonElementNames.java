/*
 * Holds the XML element names that the element models in this package return from getElmName, such
 * as Key and MbusRecord.
 */
package com.prividex.xmlfile.common.elements;

/**
 * XML elements names.
 *
 */
public interface ICommonElementNames {
    String SAVED_BY = "SavedBy";
    String SAVE_DATE = "SaveDate";
    String PROPERTIES = "Properties";
    String PROPERTY = "Property";
    String RADIO_ADDR = "RadioAddr";
    String ERROR = "Error";
    String MBUS_RECORD = "MbusRecord";
    String KEY = "Key";
    String VALUE = "Value";
}
