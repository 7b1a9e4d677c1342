/*
 * Outcome kinds a ReceiveResult can carry: OK, ERROR or CLOSED.
 */
package com.prividex.tasks.api;

public enum RxStatus {
    OK,
    ERROR,
    CLOSED
}
