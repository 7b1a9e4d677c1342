package com.prividex.fuji.osgi.ui.main;

import javafx.scene.control.MenuItem;

/**
 * Interface defining menubar content to be displayed
 */
public interface AppMenuBarContent {

  /**
   * Returns the key used to sort this menuItem in the menu it will be placed in.
   * The ordering is ascending (i.e. 0, 1, ... n).
   * 
   * @return the weight (an integer from logically 0 to {@link Integer#MAX_VALUE}.)
   */
  public int getWeight();

  /**
   * Returns the name to be used for the this menuItem to be added.
   * 
   * @return the name to be used for the this item.
   */
  public String getName();

  /**
   * Provides the location where this item will eventually be added
   * 
   * @return the {@link MenuLocation} of this item
   */
  public MenuLocation getLocation();

  /**
   * Provides the content to be displayed as menu item
   * 
   * @return the {@link MenuItem} for this menu bar content
   */
  public MenuItem getContent();

  /**
   * Menu category for this item.
   * 
   * @return category of this menu bar item as a {@link MenuCategory} object.
   */
  public default MenuCategory getMenuType() {
    // Items that do not override this fall into the Default category, so implementations only need
    // to override it when they belong elsewhere.
    return MenuCategory.Default;
  }
}
