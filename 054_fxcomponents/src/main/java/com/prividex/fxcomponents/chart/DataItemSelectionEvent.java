/*
 * JavaFX event that tells listeners which data series changed its selection and which item indices
 * are now selected, raised under the single event type TYPE.
 */
package com.prividex.fxcomponents.chart;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;

public class DataItemSelectionEvent extends Event {

	private static final long serialVersionUID = -845991321525777597L;

	public static final EventType<DataItemSelectionEvent> TYPE = new EventType<>("DATA_ITEM_SELECTION_CHANGED");
	private final int dataSeriesIndex;
	private final List<Integer> selectedIndices;
	
	public DataItemSelectionEvent(int dataSeriesIndex, List<Integer> selectedIndices) {
		super(TYPE);
		this.dataSeriesIndex = dataSeriesIndex;
		// The list is stored as passed, so receivers see the sender's own list object.
		this.selectedIndices = selectedIndices;
	}
	
	public int getDataSeriesIndex() {
		return dataSeriesIndex;
	}
	
	public List<Integer> getSelectedIndices() {
		return selectedIndices;
	}
	
}
