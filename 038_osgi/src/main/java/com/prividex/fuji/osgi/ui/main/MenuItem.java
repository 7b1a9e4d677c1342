/*
 * Wraps one named screen as a navigation-menu entry, together with the app screen it belongs to as
 * parent, or null for a top-level entry. For a top-level app screen it shows the content of the
 * lowest-weight sub-screen. isFirstChildOfAppScreen lets the menu recognise that same sub-screen
 * among the child entries.
 */
package com.prividex.fuji.osgi.ui.main;

import com.prividex.fxcomponents.NamedContent;

import java.util.Comparator;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuItem {
    private static final Logger LOG = LoggerFactory.getLogger(MenuItem.class);
    private final AppScreen parent;
    private final NamedContent screen;

    public MenuItem(AppScreen parent, NamedContent screen) {
        this.parent = parent;
        this.screen = screen;
    }

    /**
     * Top-level entry: with no parent, getNode may redirect to a sub-screen.
     */
    public MenuItem(AppScreen screen) {
        this.parent = null;
        this.screen = screen;
    }

    /**
     * Only app screens have sub-screens; any other content yields an empty, unmodifiable list.
     */
    public ObservableList<NamedContent> getSubMenuScreens() {
        if (screen instanceof AppScreen) {
            return ((AppScreen) screen).getSubScreens();
        }
        return FXCollections.emptyObservableList();
    }

    public String getText() {
        return screen.getName();
    }

    public Node getGraphic() {
        if (screen instanceof AppScreen) {
            return ((AppScreen) screen).getIcon();
        }
        return null;
    }

    public int getWeight() {
        return screen.getWeight();
    }

    public NamedContent getScreen() {
        return screen;
    }

    /**
     * A top-level app screen with sub-screens shows its lowest-weight sub-screen: with weights
     * 2000 and 1000, the content of the 1000 one is returned. Any exception while building the
     * content becomes a Label, so callers get a node instead of an exception.
     */
    public Node getNode() {
        LOG.debug("getNode() called for " + screen.getName());

        try {
            boolean isAppScreen = parent == null && screen instanceof AppScreen;
            if (isAppScreen) {
                Comparator<NamedContent> weight = Comparator.comparing(NamedContent::getWeight);
                AppScreen appScreen = (AppScreen) screen;
                Optional<NamedContent> firstChild = appScreen.getSubScreens().stream().min(weight);
                if (firstChild.isPresent()) {
                    return firstChild.get().getContent();
                }
            }
            return screen.getContent();
        } catch (Exception e) {
            return new Label("Failed!!!");
        }
    }

    /**
     * True only when this entry's screen is the very same object as the lowest-weight sub-screen
     * of its parent; top-level entries, and parents without sub-screens, give false.
     */
    public boolean isFirstChildOfAppScreen() {
        boolean isParentAppScreen = parent != null && parent instanceof AppScreen;
        if (isParentAppScreen) {
            Comparator<NamedContent> weight = Comparator.comparing(NamedContent::getWeight);
            AppScreen appScreen = parent;
            Optional<NamedContent> firstChild = appScreen.getSubScreens().stream().min(weight);
            if (firstChild.isPresent()) {
                return firstChild.get() == screen;
            }
        }
        return false;
    }
}
