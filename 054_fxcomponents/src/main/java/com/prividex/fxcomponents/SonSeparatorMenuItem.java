/*
 * Menu separator carrying an integer weight, zero by default, which callers can read and set.
 */
package com.prividex.fxcomponents;

import javafx.scene.control.SeparatorMenuItem;

public class SonSeparatorMenuItem extends SeparatorMenuItem {
  private int weight = 0;

  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }
}
