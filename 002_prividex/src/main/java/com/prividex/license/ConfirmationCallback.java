package com.prividex.license;

/**
 * Lets the license code ask the user, through whatever user interface runs it.
 */
public interface ConfirmationCallback {

	/**
	 * @param type              the kind of question.
	 * @param message           the translation key of the message.
	 * @param additionalMessage values for the message's placeholders, in order.
	 * @return the user's answer.
	 */
	ConfirmationKey confirm(ConfirmationType type, String message, String... additionalMessage);
}
