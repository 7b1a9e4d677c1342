/*
 * Defines what the transmission-interval panel offers callers: access to the per-factor and rejoin
 * editors and to the two empty-definition flags, min/max text setters, rejoin visibility, and
 * linking editors into groups. The default methods fan one text out to several factors, and each
 * ends in per-factor setters left to the implementation.
 */
package com.prividex.fxcomponents.lora.transmissionintervals;

import com.prividex.fxcomponents.QuantifiedInteger;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;

public interface LoraTransmissionIntervals {
    QuantifiedInteger getQiSf7();

    QuantifiedInteger getQiSf8();

    QuantifiedInteger getQiSf9();

    QuantifiedInteger getQiSf10();

    QuantifiedInteger getQiSf11();

    QuantifiedInteger getQiSf12();

    QuantifiedInteger getRejoinInterval();

    BooleanProperty getHasEmptyLongFrameDeffiniton();

    BooleanProperty getHasEmptyShortFrameDeffiniton();

    /**
     * Sets all six factors through the SF7-SF9 and SF10-SF12 helpers.
     */
    default void setMinMaxInterval(final String minMaxInterval) {
       setMinMaxSF79Interval(minMaxInterval);
       setMinMaxSF1012Interval(minMaxInterval);
    }

    /**
     * Sets only SF9 and SF10, leaving the other four labels unchanged.
     */
    default void setMinMaxSF910Interval(final String minMaxInterval) {
        setMinMaxSF9Interval(minMaxInterval);
        setMinMaxSF10Interval(minMaxInterval);
    }

    default void setMinMaxSF79Interval(final String minMaxInterval) {
        setMinMaxSF7Interval(minMaxInterval);
        setMinMaxSF8Interval(minMaxInterval);
        setMinMaxSF9Interval(minMaxInterval);
    }

    default void setMinMaxSF1012Interval(final String minMaxInterval) {
        setMinMaxSF10Interval(minMaxInterval);
        setMinMaxSF11Interval(minMaxInterval);
        setMinMaxSF12Interval(minMaxInterval);
    }

    void setMinMaxSF7Interval(final String minMaxInterval);

    void setMinMaxSF8Interval(final String minMaxInterval);

    void setMinMaxSF9Interval(final String minMaxInterval);

    void setMinMaxSF10Interval(final String minMaxInterval);

    void setMinMaxSF11Interval(final String minMaxInterval);

    void setMinMaxSF12Interval(final String minMaxInterval);

    void showRejoinInterval(final boolean show);

    void linkShortFrameSf(final Node... nodes);

    void linkLongFrameSf(final Node... nodes);

    void setEmptyLongFrameText(String longFrameText);

    void setEmptyShortFrameText(String shortFrameText);
}
