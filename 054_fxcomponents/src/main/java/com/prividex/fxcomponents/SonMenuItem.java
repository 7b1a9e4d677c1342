package com.prividex.fxcomponents;

import javafx.scene.control.MenuItem;

public class SonMenuItem extends MenuItem {

  /**
   * Defaults to 0; the value is only stored here and nothing in this class orders items by it.
   */
  private int weight = 0;

  /**
   * @return the weight
   */
  public int getWeight() {
    return weight;
  }

  /**
   * @param w the weight to set
   */
  public void setWeight(int w) {
    weight = w;
  }
  
}
