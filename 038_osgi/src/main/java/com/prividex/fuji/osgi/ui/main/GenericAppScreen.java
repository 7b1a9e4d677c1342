package com.prividex.fuji.osgi.ui.main;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.fxcomponents.NamedContent;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.image.ImageView;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * <li>A GenericAppScreen is a collection of several named content objects displayed each on a tab.</li>
 * 
 * <P>
 * To use a screen container as a base class to control the content it is required to preset the following:
 * <li>Name: The name of the container is used to set the title of the tab.</li>
 * <li>Path to icon: The provided resource is used to create the icon of this screen.</li>
 * <li>Position: the position of this screen</li>
 * <li>key: optional key passed to the container.</li>
 * Each registered content is also registered at the documentation registry, if available.
 *
 * @param <T> type of the contained screens
 */
public class GenericAppScreen<T extends NamedContent>
    extends GenericScreenContainer<T>
    implements AppScreen {

  @Reference
  private IDocumentationRegistryService helpRegistry;
  Set<NamedContent> helpScreens = new HashSet<>();

  protected final ObservableList<AppMenuBarContent> menuBarItems =
      FXCollections.observableArrayList();
  protected final ObservableList<AppMenuBarContent> readOnlyMenuBarItems =
      FXCollections.unmodifiableObservableList(menuBarItems);

  /**
   * Constructor to create generic Screen
   * 
   * @param logger
   * @param name
   * @param icon
   * @param position
   */
  protected GenericAppScreen(Logger logger, String name, String icon,
      int position) {
    this(logger, name, icon, position, null);
  }
  
  protected GenericAppScreen(Logger logger, String name, String icon,
      int position, String key) {
    super(logger, name, icon,
        position, key);
    // Tabs are hidden here, so the sub screens are switched through selectSubScreen rather than by
    // the user clicking tabs.
    this.tabContainer.setHideTabs(true);
  }

  @Override
  public void activate(ComponentContext ctx) {
    super.activate(ctx);
    Platform.runLater(() -> {
      // The set is iterated while createHelp adds to it. It only holds screens already added by
      // setContent, so re-adding them leaves its size unchanged, but each one is registered with
      // the help registry a second time.
      helpScreens.forEach(this::createHelp);
    });
  }

  private void createHelp(NamedContent s) {
    synchronized (helpScreens) {
      // When there is no registry, the screen is not recorded in the set either, so unsetContent
      // will not try to remove it later.
      if (helpRegistry != null) {
        helpScreens.add(s);
        helpRegistry.add(this, s);
      }
    }
  }

  @Override
  public Node getIcon() {
    URL icon = this.getClass().getResource(myIcon);
    // The resource must exist next to the class, because a missing icon makes getResource return
    // null and this line then throws.
    return new ImageView(icon.toExternalForm());
  }

  @Override
  public void setContent(T screen) {
    super.setContent(screen);
    Platform.runLater(() -> {
      createHelp(screen);
    });
  }

  @Override
  public void unsetContent(T screen) {
    // Help is removed later on the FX thread, while the content itself is removed at once by the
    // call to the superclass below.
    Platform.runLater(() -> {
      if (helpScreens.contains(screen)) {
        if (helpRegistry != null) {
          helpRegistry.remove(screen);
        }
        helpScreens.remove(screen);
      }
    });
    super.unsetContent(screen);
  }

  @Override
  public ObservableList<NamedContent> getSubScreens() {
    return this.namedContentsList.getList();
  }

  @Override
  public void selectSubScreen(NamedContent subScreen) {
    this.selectTab(subScreen);
  }

  @Override
  public ReadOnlyObjectProperty<NamedContent> selectedSubScreenProperty() {
    return selectedNamedContent.getProperty();
  }

  @Override
  public ObservableList<AppMenuBarContent> getMenuBarItems() {
    // Callers get a view they cannot change. Subclasses add their items to menuBarItems, and
    // listeners on this view see those changes.
    return readOnlyMenuBarItems;
  }
}
