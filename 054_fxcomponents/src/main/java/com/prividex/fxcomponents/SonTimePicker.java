/*
 * Editable combo box whose value is a time range with a start and an end, edited either as text or
 * with two spinners in its popup. One TimeRange instance is shared by everything: the spinners
 * write into it, listeners on its two properties write back into the spinners, and the combo value
 * is always set to that same object. The text converter parses into the shared range in place. The
 * editor's formatter rejects any edit that leaves characters other than digits, colon, dash and
 * space. The popup skin uses the combo's own editor as its display node and refreshes its text
 * after each change.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.TimeRange;
import com.sun.javafx.scene.control.behavior.ComboBoxBaseBehavior;

import java.time.LocalTime;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Skin;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.skin.ComboBoxPopupControl;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

public class SonTimePicker extends ComboBox<TimeRange> {
  /**
   * The single range shared by the combo value, the converter and both spinners. It is mutated in
   * place and never replaced.
   */
  private final TimeRange range = new TimeRange(LocalTime.now());

  /**********************************************************************************************
   * TimePickerSkin
   **********************************************************************************************/
  private class TimePickerSkin extends ComboBoxPopupControl<TimeRange> {

    private final SonTimeSpinner beginTime = new SonTimeSpinner();
    private final SonTimeSpinner endTime = new SonTimeSpinner();
    private final ComboBox<TimeRange> timepicker;
    private final Region spacer = new Region();
    private HBox timePickerContent;

    private TextField displayNode;

    public TimePickerSkin(ComboBox<TimeRange> comboBox) {
      // JavaFX 21: the behavior handles the mouse and keys on the combo box itself; the arrow
      // button's own handlers would ask the skin for a behavior that only JavaFX skins can give,
      // so its mouse events are passed on to the combo box.
      super(comboBox);
      new ComboBoxBaseBehavior<>(comboBox);
      getChildren().stream().filter(n -> n.getStyleClass().contains("arrow-button")).forEach(arrow -> arrow.addEventFilter(MouseEvent.ANY,
          e -> { e.consume(); comboBox.fireEvent(e.copyFor(comboBox, comboBox)); }));

      this.timepicker = comboBox;

      this.beginTime.setMaxWidth(80.);
      this.endTime.setMaxWidth(80.);

      // Both spinners start from the shared range, which is seeded with the current time.
      beginTime.getValueFactory().setValue(range.getStartTime());
      endTime.getValueFactory().setValue(range.getEndTime());

      this.beginTime.valueProperty().addListener((os, oldVal, newVal) -> {
        boolean IsChanged = (oldVal.compareTo(newVal) != 0);
        if(IsChanged) {
          range.setStartTime(newVal);
          // Once the value already holds range, setValue raises no change event, so the text is
          // refreshed explicitly.
          setValue(range);
          updateDisplayNode();
        }
      });
      this.endTime.valueProperty().addListener((os, oldVal, newVal) -> {
        boolean IsChanged = (oldVal.compareTo(newVal) != 0);
        if(IsChanged) {
          range.setEndTime(newVal);
          setValue(range);
          updateDisplayNode();
        }
      });
      // Pushes range changes made elsewhere, such as by setRange or a parsed edit, into the
      // spinners. The equality checks here and above stop the round trip after one pass.
      range.startTimeProperty().addListener((os, oldVal, newVal) -> {
        boolean IsChanged = (oldVal.compareTo(newVal) != 0);
        if(IsChanged) {
          beginTime.getValueFactory().setValue(newVal);
        }
      });
      range.endTimeProperty().addListener((os, oldVal, newVal) -> {
        boolean IsChanged = (oldVal.compareTo(newVal) != 0);
        if(IsChanged) {
          endTime.getValueFactory().setValue(newVal);
        }
      });
    }

    @Override
    public Node getPopupContent() {
      // Built on first request and reused afterwards, so the spinners are added to the popup only
      // once.
      if (timePickerContent == null) {
        timePickerContent = new HBox();
        timePickerContent.getStyleClass().add("date-picker-popup");
        timePickerContent.getChildren().addAll(beginTime, spacer, endTime);
      }
      return timePickerContent;
    }

    @Override
    protected double computeMinWidth(double height,
                                     double topInset,
                                     double rightInset,
                                     double bottomInset,
                                     double leftInset) {
      // The minimum width is a fixed 150 whatever the insets are.
      return 150.0;
    }

    @Override
    public void show() {
      super.show();
      ComboBox<TimeRange> parent = (ComboBox<TimeRange>) (Object) getSkinnable();
      double parentWidth = parent.getWidth();
      timePickerContent.setMaxWidth(parentWidth);
      // For example, a combo 300 wide with spinners 80 wide leaves 140 for the spacer, which
      // pushes the end spinner to the right edge.
      double w = parentWidth - (2*beginTime.getWidth());
      spacer.setPrefWidth(w);
    }

    protected TextField getEditor() {
      return ((SonTimePicker) (Object) getSkinnable()).getEditor();
    }

    protected StringConverter<TimeRange> getConverter() {
      return ((SonTimePicker) (Object) getSkinnable()).getConverter();
    }

    // JavaFX 21 keeps these three steps of ComboBoxPopupControl package-private.
    private TextField getEditableInputNode() {
      return getEditor();
    }

    /**
     * Enter parses the editor text into the shared range and then rewrites the text from the
     * value, so the field shows the range in the converter's form.
     */
    private void setTextFromTextFieldIntoComboBoxValue() {
      timepicker.setValue(getConverter().fromString(displayNode.getText()));
      updateDisplayNode();
    }

    private void updateDisplayNode() {
      if (displayNode != null) {
        displayNode.setText(getConverter().toString(timepicker.getValue()));
      }
    }

    /**
     * The editor is set up once, with its Enter handler and an initial sync. Editability is copied
     * from the combo on every call.
     */
    @Override public Node getDisplayNode() {
      if (displayNode == null) {
        displayNode = getEditableInputNode();

        displayNode.setOnAction(e -> setTextFromTextFieldIntoComboBoxValue());
        // sync the display node once with the current range of the time picker
        setValue(range);
        updateDisplayNode();
      }
      displayNode.setEditable(timepicker.isEditable());
      return displayNode;
    }
  }

  /**********************************************************************************************
   * TimePicker
   **********************************************************************************************/

  public SonTimePicker() {
    setEditable(true);
    // The prompt shows the time pattern twice, joined by " - ".
    setPromptText(TimeRange.getDateFormatPattern() + " " + "-" + " " + TimeRange.getDateFormatPattern());

    StringConverter<TimeRange> rangeConverter = new StringConverter<TimeRange>() {
      @Override public String toString(TimeRange range) {
        return range == null ? "" : range.toString();
      }

      // Mutates the shared range and returns that same object, so every parse also moves the
      // spinners through the range listeners.
      @Override public TimeRange fromString(String string) {
        range.parse(string);
        return range;
      }
    };
    TimeRange defaultValue = null;
    // The formatter starts with no value. The filter drops any edit whose resulting text contains
    // another character, so typing "a" changes nothing.
    TextFormatter<TimeRange> textFormatter =
        new TextFormatter<TimeRange>(rangeConverter, defaultValue,
                                     c -> {
                                       String newText = c.getControlNewText();
                                       if (newText.matches("[0-9:\\- ]*")) {
                                         return c;
                                       }
                                       return null;
                                     }
        );
    // The same converter serves the combo and the editor's formatter, so both render and parse the
    // range identically.
    setConverter(rangeConverter);
    getEditor().setTextFormatter(textFormatter);
  }

  @Override protected Skin<?> createDefaultSkin() {
    return new TimePickerSkin(this);
  }

  /**
   * The text is parsed into a separate TimeRange first, and only its start and end are copied into
   * the shared one.
   */
  public SonTimePicker(String val) {
    this();
    TimeRange tr = new TimeRange(LocalTime.now());
    tr.parse(val);
    this.setRange(tr);

  }

  /**
   * Copies the times instead of keeping tr, so the shared range stays the only instance and its
   * listeners update the spinners.
   */
  public void setRange(TimeRange tr) {
    this.range.setStartTime(tr.getStartTime());
    this.range.setEndTime(tr.getEndTime());
    setValue(range);
    
  }

  /**
   * Returns the live shared instance, so changing it also changes the spinners and the value.
   */
  public TimeRange getRange() {
    return this.range;
  }

}
