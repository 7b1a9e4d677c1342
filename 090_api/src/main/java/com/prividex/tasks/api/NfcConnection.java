/*
 * Marks an MBusConnection as NFC, adding no methods of its own.
 */
package com.prividex.tasks.api;

public interface NfcConnection extends MBusConnection {
}
