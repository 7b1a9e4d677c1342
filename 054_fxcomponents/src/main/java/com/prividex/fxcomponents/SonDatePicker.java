/*
 * Date picker that selects a range instead of a single day. The DateRange field holds the start
 * and end dates, the converter shows and parses the whole range text, and the picker's value holds
 * the start. createDefaultSkin reaches into the popup by child index and by reflection to hide the
 * year selector, limit month navigation to a fixed window and handle clicks on the day grid. A
 * first click sets the start and a later click sets the end. While the popup is open, moving the
 * mouse highlights cells from the start to the hovered cell, and the stored range is highlighted
 * again on opening and on each month change through the selected style class.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.DateRange;
import com.sun.javafx.scene.control.DatePickerContent;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.DatePickerSkin;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

public class SonDatePicker extends DatePicker {

	/**
	 * When true, a click that starts a range clears the end and reopens the popup for a second
	 * pick; when false, each click sets the start and end to the same day.
	 */
	private boolean EnableDateRangeSelection = true;

	private final DateRange range = new DateRange();

	/**
	 * Navigation window: the previous-month button is hidden at earliest and the next-month button
	 * at latest.
	 */
	final YearMonth latest = YearMonth.of(2019, 12);
	final YearMonth earliest = YearMonth.of(2018, 1);
	
	LocalDate getStart() {
		return range.getIniDate();
	}

	LocalDate getEnd() {
		return range.getEndDate();
	}

	public SonDatePicker() {

		super();
		setShowWeekNumbers(false);
		setValue(range.getIniDate());
	}


	public SonDatePicker(String val) {
		this();
		DateRange r = new DateRange();
		r.parse(val);
		setRange(r);
	}

	/**
	 * Copies both dates instead of keeping r, so the range instance captured by the converter and
	 * the handlers stays the same. The editor text is not refreshed here; forceUpdateEditorText
	 * does that.
	 */
	public void setRange(DateRange r) {
		range.setIniDate(r.getIniDate());
		range.setEndDate(r.getEndDate());
	}

	public DateRange getRange() {
		return range;
	}

	public void forceUpdateEditorText() {
		this.getEditor().setText(range.toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Skin<?> createDefaultSkin() {
		// The cast requires the default skin to be a DatePickerSkin.
		DatePickerSkin skin = (DatePickerSkin) super.createDefaultSkin();

		// The year selector is hidden and disabled, so only the month buttons move the view, and
		// they stay within the window.
		HBox yearSelector = getYearSelector(skin);
		yearSelector.getStyleClass().add("year-selector-box");
		yearSelector.setDisable(true);
		yearSelector.setVisible(false);
		HBox monthSelector = getMonthSelector(skin);
		monthSelector.getStyleClass().add("month-selector-box");

		Button prevMonth = getPrevMonthButton(skin);
		Button nextMonth = getNextMonthButton(skin);

		ObjectProperty<YearMonth> displayedYearMonth = getDisplayedYearMonth(skin);
		
		// Needs the reflective lookup to succeed, as a null property would fail here. Cells are
		// rebuilt for each month, so the highlight is applied again after every change.
		displayedYearMonth.addListener((ChangeListener<YearMonth>) (obs, oldValue, newValue) -> {
			 prevMonth.setVisible(newValue.compareTo(earliest)>0);
			 nextMonth.setVisible(newValue.compareTo(latest)<0);
			 highlightSelectedDateRange(skin);
		});

		// Visibility before any month change: previous hidden, next shown.
		prevMonth.setVisible(false);
		nextMonth.setVisible(true);
		setPromptText(DateRange.getDateFormatPattern());
		
		// Ignores the date passed in: toString always prints the whole range, and fromString
		// parses into the range and returns its start, so typed text sets both dates while the
		// value becomes the start.
		setConverter(new StringConverter<LocalDate>() {

			@Override
			public String toString(LocalDate object) {
				return range.toString();
			}

			@Override
			public LocalDate fromString(String string) {
				range.parse(string);
				return range.getIniDate();
			}
		});

		DatePickerContent content = ((DatePickerContent) skin.getPopupContent());

		// Click handler on the popup's second child. getValue is the day just picked. If a start
		// is set without an end and the new day is later, it becomes the end. A day that is the
		// same or earlier starts a new selection.
		content.getChildren().get(1).setOnMouseClicked(e -> {
			boolean isPartialSelection = (range.getIniDate() != null && range.getEndDate() == null);
			LocalDate endDate = getValue();

			if (isPartialSelection && endDate.isAfter(range.getIniDate())) {
				range.setEndDate(getValue());
			} else {
				range.setIniDate(getValue());
				if (isEnableDateRangeSelection()) {
					range.setEndDate(null);
					// Reopens the popup, which closes after a pick, so the end day can be chosen.
					this.show();
				} else {
					range.setEndDate(range.getIniDate());
				}
			}
			getEditor().setText(range.toString());
		});

		// On every opening the highlight is reapplied and the mouse-move handler is set again;
		// setOnMouseMoved replaces any earlier handler.
		showingProperty().addListener((ChangeListener<Boolean>) (obs, oldVal, isVisible) -> {
			if (isVisible) {
				highlightSelectedDateRange(skin);
				content.setOnMouseMoved(e -> updateHighlightedSelectionDateRange(content, e));
			}
		});

		return skin;
	}

	/**
	 * Hover preview, active only while a start is set and the end is not. The first visible cell
	 * on or after the start anchors the preview, so a start in an earlier month anchors at the
	 * first cell shown. If the hovered day is before the anchor, every cell is cleared and none is
	 * marked.
	 */
	private void updateHighlightedSelectionDateRange(DatePickerContent content, MouseEvent e) {
		List<DateCell> cells = content.lookupAll(".day-cell").stream().map(n -> (DateCell) n)
				.collect(Collectors.toList());

		DateCell c = getDateCell(e);
		if (c == null) {
			return;
		}

		if (range.getIniDate() == null) {
			return;
		} else if (range.getIniDate() != null && range.getEndDate() != null) {
			return;
		}

		Optional<DateCell> first = cells.stream().filter(ce -> {
			LocalDate cellDate = ce.getItem();
			return cellDate.isAfter(range.getIniDate()) || cellDate.isEqual(range.getIniDate());
		}).findFirst();

		if (!first.isPresent()) {
			return;
		}

		DateCell iniCell = first.get();
		DateCell endCell = null;
		// Only cells carrying the day-cell class can end the preview; other DateCells are ignored.
		if (c != null && c.getStyleClass().contains("day-cell")) {
			endCell = c;
		}

		if ((iniCell != null && endCell != null)) {
			LocalDate ini = iniCell.getItem();
			LocalDate end = endCell.getItem();
			cells.stream().forEach(ce -> ce.getStyleClass().remove("selected"));
			cells.stream().filter(ce -> isWithinDateRange (ce.getItem(), ini, end))
					.forEach(ce -> ce.getStyleClass().add("selected"));

		}

	}

	/**
	 * Only a complete range is drawn; with a partial range the existing classes are left as they
	 * are.
	 */
	private void highlightSelectedDateRange(DatePickerSkin skin) {
		DatePickerContent content = ((DatePickerContent) skin.getPopupContent());
		List<DateCell> cells = content.lookupAll(".day-cell").stream().map(n -> (DateCell) n)
				.collect(Collectors.toList());
		if (range.getIniDate() != null && range.getEndDate() != null) {
			cells.stream().forEach(ce -> ce.getStyleClass().remove("selected"));
			cells.stream().filter(ce -> isWithinDateRange (ce.getItem(), range.getIniDate(), range.getEndDate()))
					.forEach(ce -> ce.getStyleClass().add("selected"));
		}
	}

	/**
	 * Both ends are inclusive.
	 */
	private boolean isWithinDateRange ( LocalDate date, LocalDate startDate, LocalDate endDate ) {
	    return ( date.isAfter(startDate) || date.isEqual(startDate) ) && ( date.isEqual(endDate) || date.isBefore(endDate) ) ;
	}	
	
	/**
	 * The hit node may be the cell or its Text label; a Text whose parent is not a DateCell throws
	 * ClassCastException, which is caught and yields null.
	 */
	private DateCell getDateCell(MouseEvent e) {
		Node n = e.getPickResult().getIntersectedNode();
		DateCell c = null;
		try {
			if (n instanceof DateCell) {
				c = (DateCell) n;
			} else if (n instanceof Text) {
				c = (DateCell) n.getParent();
			}
		} catch (ClassCastException ex) {
			// the picked node is not part of a date cell
		}

		return c;
	}

	/**
	 * Calls a non-public DatePickerContent method; any failure prints the trace and returns null.
	 */
	private ObjectProperty<YearMonth> getDisplayedYearMonth(DatePickerSkin skin) {
		Class<?> clazz = DatePickerContent.class;
		try {
			Method method = clazz.getDeclaredMethod("displayedYearMonthProperty");
			method.setAccessible(true);
			return (ObjectProperty<YearMonth>) method.invoke(skin.getPopupContent());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Relies on this layout: child 0 of the popup content is a BorderPane with the month selector
	 * on the left and the year selector on the right.
	 */
	private HBox getMonthSelector(DatePickerSkin skin) {
		DatePickerContent content = ((DatePickerContent) skin.getPopupContent());
		BorderPane pane = (BorderPane) content.getChildren().get(0);
		return (HBox) pane.getLeft();
	}

	private Button getNextMonthButton(DatePickerSkin skin) {

		HBox monthSelector = getMonthSelector(skin);
		// In the month selector, child 0 is the previous button and child 2 is the next button.
		return (Button) monthSelector.getChildren().get(2);

	}

	private Button getPrevMonthButton(DatePickerSkin skin) {

		HBox monthSelector = getMonthSelector(skin);
		return (Button) monthSelector.getChildren().get(0);

	}

	private HBox getYearSelector(DatePickerSkin skin) {
		DatePickerContent content = ((DatePickerContent) skin.getPopupContent());
		BorderPane pane = (BorderPane) content.getChildren().get(0);
		return (HBox) pane.getRight();
	}

	public boolean isEnableDateRangeSelection() {
		return EnableDateRangeSelection;
	}

	public void setEnableDateRangeSelection(boolean enableDateRangeSelection) {
		EnableDateRangeSelection = enableDateRangeSelection;
	}

}
