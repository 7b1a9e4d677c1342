/*
 * Checked exception with no message or cause, outside the TagException hierarchy.
 */
package com.prividex.nfc;

public class TagLostException extends Exception {
    public TagLostException() {
        super();
    }
}
