/*
 * Lists six connection kinds, one of them an UNKNOWN fallback.
 */
package com.prividex.device.identification.api;

public enum ConnectionType {
	PRIVIDEX, WMBUS, UNKNOWN, MBUS, DIRECT, LORA;
}
