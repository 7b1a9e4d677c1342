/*
 * Declares the single load trigger that the display presenters implement.
 */
package com.prividex.fuji.osgi.ui.display.presenter;

public interface DisplayListEventHandler {
  public void loadData();
}
