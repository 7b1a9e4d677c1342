package com.prividex.fuji.osgi.ui.main;

import com.prividex.fxcomponents.NamedContent;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * A screen is both named content for the navigation and a source of main menu bar entries, through
 * the inherited getMenuBarItems.
 */
public interface AppScreen extends NamedContent, AppMenu {

  /**
   * Subsystem name for Communications
   */
  public final static int SUPERPROG_COMM=1000;
  /**
   * Subsystem name for Devices
   */
  public final static int SUPERPROG_DEVICE=2000;
  /**
   * Subsystem name for Metering
   */
  public final static int SUPERPROG_METERING=3000;

  /**
   * The constants are spaced a thousand apart, so a screen can take a position inside its
   * subsystem's block, such as 2000 to 2999 for devices.
   */
  public final static int SUPERPROG_MET=4000;


  /**
   * Subsystem name for Data Handling
   */
  public final static int SUPERPROG_DATA=5000;

  /**
   * The Prividex value of 100000 lies above every other block, so those screens sort after all the
   * others when ordered by these values.
   */
  public final static int SUPERPROG_INSTPROTO=6000;

  /**
   * Subsystem name for Installation
   */
  public final static int SUPERPROG_INSTALLATION=7000;

  /**
   * Subsystem name for Prividex only screens
   */
  public final static int SUPERPROG_PRIVIDEX=100000;


  /**
   * Get an icon node to represent this Application in the left side navigation bar
   * 
   * @return Icon Node to be used in navigation
   */
  public Node getIcon();

  /**
   * Return list of sub screens as properties
   * 
   * @return List of {@link NamedContent} items
   */
  ObservableList<NamedContent> getSubScreens();

  /**
   * Selects the sub screen indicated by the given {@link NamedContent} object as the currently active tab. This
   * sub screen must be registered with this screen.
   * 
   * @param subScreen the ui element to be displayed as currently selected
   */
  void selectSubScreen(NamedContent subScreen);
  

  /**
   * Exposes the selected sub screen property of this screen
   * 
   * @return the property to observe to react to tab change
   */

  ReadOnlyObjectProperty<NamedContent> selectedSubScreenProperty();
}
