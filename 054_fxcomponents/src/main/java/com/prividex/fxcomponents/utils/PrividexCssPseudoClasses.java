/*
 * Supplies a shared CSS pseudo-class that controls toggle to mark a field as in error.
 */
package com.prividex.fxcomponents.utils;

import javafx.css.PseudoClass;

public final class PrividexCssPseudoClasses {

    private PrividexCssPseudoClasses () {
        
    }

    /**
     * Pseudo-class indicating an error.
     */
    public static final PseudoClass ERROR = PseudoClass.getPseudoClass("error");
}
