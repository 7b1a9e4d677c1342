/*
 * Keeps a JavaFX list of mapped values in step with a source observable list, leaving out each
 * source element whose mapper returns an empty Optional. The constructor fills the output from the
 * current input, then a change listener replays every later permutation, addition and removal
 * through the private helpers. The mapper runs again on each change, so it must give equal results
 * for the same element.
 */
package com.prividex.fxcomponents.utils;

import java.util.List;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.osgi.util.function.Function;

public class ObservableListAdapter<R> {

    /**
     * Holds only present mapped values, in input order; other code reaches it through getList.
     */
    private ObservableList<R> outputList;

    public <E> ObservableListAdapter(ObservableList<E> inputList, Function<E, Optional<R>> mapper) {
        outputList = FXCollections.<R>observableArrayList();
        addAll(0, inputList, mapper);
        inputList.addListener((ListChangeListener<E>) change -> {
            // Every change segment is read, so all segments of a compound change are mirrored.
            while (change.next()) {
                if (change.wasPermutated()) {
                    // A reordering such as a sort: the output is rebuilt in the input's new order.
                    outputList.clear();
                    addAll(0, change.getList(), mapper);
                }
                if (change.wasAdded()) {
                    // Inserted after the mapped elements ahead of it, so the output keeps the input's
                    // order.
                    addAll(mappedCount(change.getList().subList(0, change.getFrom()), mapper),
                            change.getAddedSubList(), mapper);
                }
                if (change.wasRemoved()) {
                    removeAll(change.getRemoved(), mapper);
                }
            }
        });
    }

    public ObservableList<R> getList() {
        return outputList;
    }

    /**
     * Removes by equality of a freshly mapped value, so the first equal entry in the output goes;
     * empty mappings are skipped.
     */
    private <E> void removeAll(List<? extends E> removed, Function<E, Optional<R>> mapper) {
        for (E element : removed) {
            try {
                mapper.apply(element).map(t -> {
                    outputList.remove(t);
                    return t;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The index advances only for present values, so they stay contiguous and in input order; the
     * mapper's checked exceptions are rethrown unchecked.
     */
    private <E> void addAll(int index, List<? extends E> added, Function<E, Optional<R>> mapper) {
        for (E element : added) {
            try {
                Optional<R> mapped = mapper.apply(element);
                if (mapped.isPresent()) {
                    outputList.add(index++, mapped.get());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Counts present mappings in the prefix before an insertion point. Example: input a, b, c with
     * b mapping to empty and d inserted at 2 gives a count of 1, so d lands at output index 1.
     */
    private <E> int mappedCount(List<? extends E> elements, Function<E, Optional<R>> mapper) {
        int count = 0;
        for (E element : elements) {
            try {
                if (mapper.apply(element).isPresent()) {
                    count++;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return count;
    }
}
