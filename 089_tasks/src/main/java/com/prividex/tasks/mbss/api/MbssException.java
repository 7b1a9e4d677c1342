/*
 * Unchecked base type for MBSS errors, declared by IMbssSocketAdapter.send.
 */
package com.prividex.tasks.mbss.api;

public abstract class MbssException extends RuntimeException {

}
