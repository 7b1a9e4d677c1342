/*
 * Common contract that lets any kind of configuration row receive its caption through setLabel.
 */
package com.prividex.fxcomponents.configuration;

public interface ConfigurationItem {
  void setLabel(String label);
}
