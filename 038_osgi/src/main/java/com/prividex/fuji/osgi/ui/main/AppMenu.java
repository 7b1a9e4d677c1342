package com.prividex.fuji.osgi.ui.main;

import javafx.collections.ObservableList;

/**
 * GUI service (Component) that creates menu items in the main menu bar.
 */

public interface AppMenu {

  /**
   * Returns an observable list of additional menu bar items for this
   * component. Each item provides a menu item to be inserted into some
   * menu of the main menu bar.
   * 
   * @return an observable list of {@link AppMenuBarContent}s.
   */
  ObservableList<AppMenuBarContent> getMenuBarItems();
}
