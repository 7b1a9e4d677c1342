/*
 * Three answers only: OK acknowledges a message, YES and NO answer a question.
 */
package com.prividex.license;

/**
 * The user's answer to a ConfirmationCallback.
 */
public enum ConfirmationKey {
	OK,
	YES,
	NO
}
