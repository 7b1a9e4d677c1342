/*
 * Outcomes a dialog records through setResult before it closes.
 */
package com.prividex.fxcomponents.dialogs;

public enum SonTDialogResult {
	OK,CANCEL,YES,NO, GROUP, TASK, INVALID,COPY, PASTE;
}
