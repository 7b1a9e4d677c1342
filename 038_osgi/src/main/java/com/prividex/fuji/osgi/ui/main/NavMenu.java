/*
 * Navigation side menu built as a filterable tree, with one top-level item per added app screen
 * and one child per sub-screen, each item holding a MenuItem. A listener on each app screen's
 * sub-screen list keeps its children in step, applying additions and removals on the JavaFX
 * thread. Children are inserted by weight, and the root predicate hides each app screen's first
 * sub-screen because selecting the app screen already shows it. Adding a top-level item of weight
 * 1000 triggers selection of the first menu.
 */
package com.prividex.fuji.osgi.ui.main;

import com.prividex.fxcomponents.NamedContent;
import com.prividex.fxcomponents.utils.WeightedIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavMenu extends VerticalMenuBase<MenuItem> {
    private static final Logger LOG = LoggerFactory.getLogger(NavMenu.class);
    
    /**
     * Tree item whose addSublist first removes any child holding the same MenuItem object, then
     * inserts the new child at the index WeightedIndex computes from the weights, so adding an
     * item again does not duplicate it.
     */
    private static class MenuTreeItem extends FilterableTreeItem<MenuItem> {
        public MenuTreeItem(MenuItem value) {
            super(value);
        }

        private static int getWeight(TreeItem<MenuItem> item) {
            MenuItem menu = item.getValue();
            return menu.getWeight();
        }
        
        @Override
		protected void addSublist(ObservableList<TreeItem<MenuItem>> children, List<? extends TreeItem<MenuItem>> addedSubList) {
			addedSubList.forEach(treeItem -> {
			    children.removeIf(m -> m.getValue() == treeItem.getValue());
				int index = WeightedIndex.get(children, MenuTreeItem::getWeight, getWeight(treeItem));
				children.add(index, treeItem);
			});
        }
    };
    
    private final FilterableTreeItem<MenuItem> root = new MenuTreeItem(null);

    private final ListChangeListener<TreeItem<MenuItem>> mainMenuSelector = new ListChangeListener<TreeItem<MenuItem>>() {
        @Override
        public void onChanged(Change<? extends TreeItem<MenuItem>> c) {
            while (c.next()) {
                if (c.wasAdded()) {
                    // Weight 1000 marks the main screen, and any top-level item with that weight
                    // counts; the selection is posted with runLater so that it happens after the
                    // current list change completes.
                    Boolean mainScreenAdded = c.getAddedSubList().stream().anyMatch(item -> item.getValue().getWeight() == MenuLocation.PRIVIDEX_WEIGHTS.TO_BE_DEFINED);
                    if (mainScreenAdded) {
                        Platform.runLater(() -> selectFirstMenu());
                    }              
                }
            }
        }      
    };

    public NavMenu() {
        tree.setRoot(root);
        root.getChildren().addListener(mainMenuSelector);
    }

    @Override
    protected void setupTreeCell(TreeCell<MenuItem> cell, MenuItem item) {
        cell.setText(item.getText());
        cell.setGraphic(item.getGraphic());
    }

    @Override
    protected void displayMenuContents(TreeItem<MenuItem> selectedMenu) {
        if (selectedMenu != null) {
            LOG.debug("displayMenuContents called for " + selectedMenu.getValue().getText());
            MenuItem selectedItem = selectedMenu.getValue();
            // If the item yields no node, the contents already shown stay unchanged.
            if (selectedItem.getNode() != null) {
                Node node = null;
                try {
                    node = selectedItem.getNode();
                } catch (Exception e) {
                    node = new Label("Init failed!!!!");
                }
                selectedScreenContents.set(node);
            }
        }
    }

    /**
     * Order: the top-level item is added first, then its current sub-screens, and then a listener
     * picks up later sub-screen changes.
     */
    public void addMenu(AppScreen screen) {
        MenuItem menu = new MenuItem(null, screen);
        FilterableTreeItem<MenuItem> item = new MenuTreeItem(menu);
        item.expandedProperty().addListener(expandedListener);
        root.addChild(item);
        addAllSubmenus(item, menu.getSubMenuScreens());
        // through the data binding, the menu adds sub screens when added to the screen
        screen.getSubScreens().addListener((ListChangeListener.Change<? extends NamedContent> change) -> {
            // Each change segment is handled in turn.
            while (change.next()) {
            if (change.wasRemoved()) {
                removeAllSubmenus(item, change.getRemoved());
            }
            if (change.wasAdded()) {
                addAllSubmenus(item, change.getAddedSubList());

            }
            }
        });

        // The same predicate is set again on each call, and it hides the entries that are the
        // first child of their app screen.
        root.predicateProperty().set(newMenuItem -> {
            return !newMenuItem.isFirstChildOfAppScreen();
        });
        requestParentLayout();
    }

    public void removeMenu(AppScreen screen) {
        // Top-level items are matched by identity under the root, the same way sub-screen items
        // are.
        removeSubMenuScreen(root, screen);
        requestParentLayout();
    }

    private void addAllSubmenus(FilterableTreeItem<MenuItem> parentMenu, List<? extends NamedContent> addedSubScreens) {
        // The list is copied now because a change's sub-lists are only valid during the listener
        // call, while this work runs later on the JavaFX thread.
        List<? extends NamedContent> subScreens = new ArrayList<>(addedSubScreens);
        Platform.runLater(() -> {
            subScreens.forEach(subScreen -> {
                logs.debug("creating sub menu: " + subScreen.getName());
                // The parent's screen is cast to AppScreen; both callers pass the item that
                // addMenu created for an AppScreen.
                MenuItem newMenu = new MenuItem((AppScreen)parentMenu.getValue().getScreen(), subScreen);
                MenuTreeItem item = new MenuTreeItem(newMenu);
                parentMenu.addChild(item);
            });
            requestParentLayout();
        });
    }

    private void removeAllSubmenus(FilterableTreeItem<MenuItem> parentMenu, List<? extends NamedContent> removedSubScreens) {
        List<? extends NamedContent> subScreens = new ArrayList<>(removedSubScreens);
        Platform.runLater(() -> {
            subScreens.forEach(subScreen -> {
                removeSubMenuScreen(parentMenu, subScreen);
            });
            requestParentLayout();
        });
    }

    private void removeSubMenuScreen(FilterableTreeItem<MenuItem> parentMenu, NamedContent screen) {
        logs.debug("removing sub menu: " + screen.getName());
        // Matches by object identity of the wrapped screen, so an equal but different screen
        // object is not removed.
        Predicate<TreeItem<MenuItem>> isMatch = menu -> menu != null && menu.getValue().getScreen() == screen;
        parentMenu.removeChildIf(isMatch);
    }

   
}
