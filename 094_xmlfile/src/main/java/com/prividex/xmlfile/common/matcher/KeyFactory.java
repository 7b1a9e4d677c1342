/*
 * Builds a Key from the attributes of the current start element and stores it on the enclosing
 * MbusRecord. The parser passes the reader, positioned on the start tag, to createElement, then
 * hands the result to addToParent. getElementFactory supplies the factory for nested elements.
 * Here it is a shared registry on which this class registers nothing.
 */
package com.prividex.xmlfile.common.matcher;

import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.prividex.xmlfile.api.AbstractSingleElementFactory;
import com.prividex.xmlfile.api.ElementFactory;
import com.prividex.xmlfile.api.SimpleElementFactory;
import com.prividex.xmlfile.common.elements.Key;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.Origin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyFactory extends AbstractSingleElementFactory<Key, MbusRecord> {

    private static final Logger LOG = LoggerFactory.getLogger(KeyFactory.class);

    /**
     * Shared by every KeyFactory instance; no child factories are added to it here, so this class
     * gives nested tags no dedicated handling.
     */
    private static SimpleElementFactory<Object> ef = new SimpleElementFactory<Object>();

    public KeyFactory() {
    }

    @Override
    public Key createElement(MbusRecord parent, AsyncXMLStreamReader parser) {
        Key key = new Key();
        // AccessKey and Name are copied exactly as read, and each is null when its attribute is
        // absent.
        key.setAccessKey(parser.getAttributeValue(null, "AccessKey"));
        key.setKeyName(parser.getAttributeValue(null, "Name"));
        // Each numeric attribute is set only when present; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which is not caught here and reaches the
        // caller.
        if (parser.getAttributeValue(null, "Subunit") != null) {
            key.setSubunit(Integer.valueOf(parser.getAttributeValue(null, "Subunit")));
        }
        if (parser.getAttributeValue(null, "Tariff") != null) {
            key.setTariff(Integer.valueOf(parser.getAttributeValue(null, "Tariff")));
        }
        if (parser.getAttributeValue(null, "Storage") != null) {
            key.setStorage(Integer.valueOf(parser.getAttributeValue(null, "Storage")));
        }
        if (parser.getAttributeValue(null, "Function") != null) {
            key.setFunction(Integer.valueOf(parser.getAttributeValue(null, "Function")));
        }
        if (parser.getAttributeValue(null, "Origin") != null) {
            key.setOrigin(Origin.fromValue(parser.getAttributeValue(null, "Origin")));
        }
        return key;
    }

    @Override
    public ElementFactory getElementFactory() {

        return ef;
    }

    @Override
    public void addToParent(String name, Key o, MbusRecord parent) {
        parent.setKey(o);
    }

}
