/*
 * STAND-IN for the license4j licence library, which is outside code and not served here. It
 * verifies no licence: every validation answers invalid, no key, setting or date passes it, and
 * activation and use tracking reach no server. Written from the calls the program makes.
 */
package com.license4j;

/**
 * Outcome of activating a license on the activation server.
 */
public enum ActivationStatus {
	/** The activation server could not be reached. */
	ACTIVATION_SERVER_CONNECTION_ERROR
}
