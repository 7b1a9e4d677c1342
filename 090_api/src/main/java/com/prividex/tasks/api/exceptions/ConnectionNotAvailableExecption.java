/*
 * Checked exception with two constructors, one wrapping the underlying exception as its cause and
 * one with no cause.
 */
package com.prividex.tasks.api.exceptions;

public class ConnectionNotAvailableExecption extends Exception {

  private static final long serialVersionUID = -7399159688064430071L;

  public ConnectionNotAvailableExecption(Exception e) {
    super(e);
  }

  public ConnectionNotAvailableExecption() {
    super();
  }

}
