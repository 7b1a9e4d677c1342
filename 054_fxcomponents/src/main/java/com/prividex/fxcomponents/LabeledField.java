package com.prividex.fxcomponents;

import javafx.beans.property.StringProperty;

/**
 * A quantified field that also carries a description label.
 */
public interface LabeledField<T> extends QuantifiedField<T> {

    /**
     * Get the description property
     * 
     * @return the description property
     */
    public StringProperty descriptionProperty();

}
