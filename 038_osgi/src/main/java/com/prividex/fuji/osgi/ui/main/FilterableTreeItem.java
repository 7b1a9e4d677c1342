package com.prividex.fuji.osgi.ui.main;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TreeItem;

/**
 * Tree item whose children can be filtered by a predicate on their values.
 *
 * @param <T> type of the item values
 */
public class FilterableTreeItem<T> extends TreeItem<T> {
  private final ObservableList<TreeItem<T>> sourceChildren =
      FXCollections.observableArrayList();

  private final FilteredList<TreeItem<T>> filteredChildren =
      new FilteredList<>(sourceChildren);

  private final ObjectProperty<Predicate<T>> predicate =
      new SimpleObjectProperty<>();

  public FilterableTreeItem(T value) {
    super(value);
    // Each new predicate is pushed down to FilterableTreeItem children while this list is being
    // filtered, so setting it on the root filters the whole tree.
    predicate.addListener((observable, oldPredicate, newPredicate) -> {
      filteredChildren.setPredicate(treeItem -> {
        // Set the predicate of child items to force filtering
        if (treeItem instanceof FilterableTreeItem) {
          FilterableTreeItem<T> filterableTreeItem =
              (FilterableTreeItem<T>) treeItem;
          filterableTreeItem.predicateProperty().set(newPredicate);
        }
        // Leaf items are tested against the predicate, if there is one
        if (newPredicate != null && treeItem.getChildren().isEmpty()) {
          // Only leaves are tested, so a group stays visible even when none of its children match.
          return newPredicate.test(treeItem.getValue());
        }
        // Items with children or without a predicate are kept
        return true;
      });
    });

    // Add filtered children to the true children
    filteredChildren.addListener((ListChangeListener.Change<? extends TreeItem<T>> c) -> {
      while (c.next()) {
        List<TreeItem<T>> removed = new ArrayList<>(c.getRemoved());
        List<TreeItem<T>> added = new ArrayList<>(c.getAddedSubList());
        Platform.runLater(() -> {
          try {
            getChildren().removeAll(removed);
            addSublist(getChildren(), added);
          } catch (Exception e) {
          }
        });
      }
    });
  }

  /**
   * AddChild to rootITem from FXThread
   * 
   * @param item the child to add
   */
  public void addChild(TreeItem<T> item) {
    // Adding runs later on the FX thread, so the child is not visible as soon as this method
    // returns.
    Platform.runLater(() -> {
      invalidate();
      getSourceChildren().add(item);
    });
  }

  public void removeChildIf(Predicate<TreeItem<T>> isMatch) {
    Platform.runLater(() -> {
      invalidate();
      getSourceChildren().removeIf(isMatch);
    });

  }

  protected void addSublist(ObservableList<TreeItem<T>> children,
      List<? extends TreeItem<T>> addedSubList) {
    children.addAll(addedSubList);
  }

  // private methods

  private ObservableList<TreeItem<T>> getSourceChildren() {
    return sourceChildren;
  }

  // public methods

  public ObjectProperty<Predicate<T>> predicateProperty() {
    return predicate;
  }

  /**
   * Forces the filtered list to re-evaluate its current predicate
   */
  private void invalidate() {
    Predicate<? super TreeItem<T>> p = filteredChildren.getPredicate();
    // Swapping in a pass-all predicate and then restoring the old one makes the list evaluate its
    // predicate again, even when that predicate is the same object as before.
    filteredChildren.setPredicate(c -> true);
    filteredChildren.setPredicate(p);
  }
}
