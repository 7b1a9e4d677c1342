package com.prividex.fxcomponents.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

/**
 * The mapped list (a screen's sub screens, mapped from its tabs) keeps the order of its input.
 */
class ObservableListAdapterTest {

	@Test
	void outputKeepsInputOrderThroughInsertsAndSort() {
		ObservableList<String> input = FXCollections.observableArrayList("c", "a");
		ObservableListAdapter<String> adapter = new ObservableListAdapter<>(input,
				s -> s.equals("x") ? Optional.empty() : Optional.of(s.toUpperCase()));

		input.add(0, "x");
		input.add(2, "b");
		assertEquals(Arrays.asList("C", "B", "A"), adapter.getList());

		FXCollections.sort(input);
		assertEquals(Arrays.asList("A", "B", "C"), adapter.getList());
	}
}
