/*
 * Each value tells the callback which buttons to offer; the test callback answers YES to YES_NO
 * and OK to everything else.
 */
package com.prividex.license;

/**
 * The kind of question a ConfirmationCallback puts to the user.
 */
public enum ConfirmationType {
	/** A message to acknowledge. */
	OK,
	/** A message to acknowledge whose detail the user can select and copy. */
	OK_WITH_SELECT,
	YES_NO,
	YES_NO_CANCEL,
	INFO
}
