/*
 * Provides a JavaFX grid of eight check boxes, each covering a span of days in a month, whose
 * selections are tied to one integer property through a NumberBitmap. A constructor picks the
 * translators and loads the FXML, which injects the boxes; initialize then sets their labels,
 * stores each box's bit value as user data, lists their selected properties in span order and
 * passes them with the integer property to NumberBitmap. The weekday and part-of-month accessors
 * return the same property and list. The module reports days-of-month mode in every case and
 * ignores requests to switch mode or to reset.
 */
package com.prividex.devices.hca.osgi.radio;

import com.prividex.fxcomponents.radiocalendar.NumberBitmap;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarDays;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.radiocalendar.RadioActivityCalDayOfMonth;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

/**
 * The translation key is the same relative FXML path that FxmlFileName is built from, so both
 * refer to one view.
 */
@TranslationKey(value = HCARadioCalendarDaysModule.FxmlRelativeFileName)
public class HCARadioCalendarDaysModule extends GridPane implements RadioCalendarDays {
    static final String FxmlRelativeFileName = "com/prividex/devices/hca/osgi/radio/views/HCARadioCalendarDaysModule.fxml";
    /**
     * The leading slash makes the path absolute on the classpath, not relative to this class's
     * package.
     */
    static final String FxmlFileName = '/' + FxmlRelativeFileName;

    @FXML
    CheckBox from_1_to_4;
    @FXML
    CheckBox from_5_to_8;
    @FXML
    CheckBox from_9_to_12;
    @FXML
    CheckBox from_13_to_16;
    @FXML
    CheckBox from_17_to_20;
    @FXML
    CheckBox from_21_to_24;
    @FXML
    CheckBox from_25_to_28;
    @FXML
    CheckBox from_29_to_end;

    /**
     * Integer form of the eight check boxes. It starts at 0 and changes only through the
     * NumberBitmap link made in initialize.
     */
    private IntegerProperty dayOfMonthProperty = new SimpleIntegerProperty(0);

    /**
     * Stays null until initialize runs, so both list getters return null before that.
     */
    private ArrayList<BooleanProperty> dayOfMonthPropList;
    private Translator translator;
    /**
     * Supplies the span labels. It is kept apart from translator, which supplies the resource
     * bundle for the FXML.
     */
    private Translator daysOfMonthTranslator;

    /**
     * Both translators come from this class here, whereas the other constructor takes the label
     * translator from RadioActivityCalDayOfMonth. If no translator service is found, both stay
     * null and the FXML loads without a bundle.
     */
    public HCARadioCalendarDaysModule() {
        TranslatorFactoryService translatorService = FxUtils.getTranslatorService(this);
        if (translatorService != null) {
            translator = translatorService.getTranslator(HCARadioCalendarDaysModule.class);
            daysOfMonthTranslator = translatorService.getTranslator(HCARadioCalendarDaysModule.class);
        }
        if (translator != null) {
            FxUtils.loadFxml(this, FxmlFileName, HCARadioCalendarDaysModule.class, this, translator.getCurrentBundle());
        } else {
            FxUtils.loadFxml(this, FxmlFileName, HCARadioCalendarDaysModule.class);
        }

    }

    /**
     * A null service leaves both translators null, and the FXML is then loaded without a resource
     * bundle.
     */
    public HCARadioCalendarDaysModule(TranslatorFactoryService translatorService) {
        if (translatorService != null) {
            translator = translatorService.getTranslator(HCARadioCalendarDaysModule.class);
            daysOfMonthTranslator = translatorService.getTranslator(RadioActivityCalDayOfMonth.class);
        }
        if (translator != null) {
            FxUtils.loadFxml(this, FxmlFileName, HCARadioCalendarDaysModule.class, this, translator.getCurrentBundle());
        } else {
            FxUtils.loadFxml(this, FxmlFileName, HCARadioCalendarDaysModule.class);

        }
    }

    /**
     * Needs daysOfMonthTranslator to be set already, because the labels are looked up before
     * anything else.
     */
    @FXML
    public void initialize() {
        // Set localized Text
        from_1_to_4.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.FIRST_FOUR_DAYS));
        from_5_to_8.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.SECOND_FOUR_DAYS));
        from_9_to_12.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.THIRD_FOUR_DAYS));
        from_13_to_16.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.FOURTH_FOUR_DAYS));
        from_17_to_20.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.FIFTH_FOUR_DAYS));
        from_21_to_24.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.SIXTH_FOUR_DAYS));
        from_25_to_28.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.SEVENTH_FOUR_DAYS));
        from_29_to_end.setText(daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.EIGHTH_FOUR_DAYS));
        // end Text localization

        // Set part-of-month bit values
        from_1_to_4.setUserData(RadioActivityCalDayOfMonth.FIRST_FOUR_DAYS.getIntegerValue());
        // Each box carries the integer value of its span, so handlers can read the bit from the
        // control itself.
        from_5_to_8.setUserData(RadioActivityCalDayOfMonth.SECOND_FOUR_DAYS.getIntegerValue());
        from_9_to_12.setUserData(RadioActivityCalDayOfMonth.THIRD_FOUR_DAYS.getIntegerValue());
        from_13_to_16.setUserData(RadioActivityCalDayOfMonth.FOURTH_FOUR_DAYS.getIntegerValue());
        from_17_to_20.setUserData(RadioActivityCalDayOfMonth.FIFTH_FOUR_DAYS.getIntegerValue());
        from_21_to_24.setUserData(RadioActivityCalDayOfMonth.SIXTH_FOUR_DAYS.getIntegerValue());
        from_25_to_28.setUserData(RadioActivityCalDayOfMonth.SEVENTH_FOUR_DAYS.getIntegerValue());
        from_29_to_end.setUserData(RadioActivityCalDayOfMonth.EIGHTH_FOUR_DAYS.getIntegerValue());
        // End part-of-month bit value settings

        // set partMonth bitmap property list
        dayOfMonthPropList = new ArrayList<>();
        // The list order runs from the first four days to the end of the month and matches the
        // order in which the boxes are declared.
        dayOfMonthPropList.add(from_1_to_4.selectedProperty());
        dayOfMonthPropList.add(from_5_to_8.selectedProperty());
        dayOfMonthPropList.add(from_9_to_12.selectedProperty());
        dayOfMonthPropList.add(from_13_to_16.selectedProperty());
        dayOfMonthPropList.add(from_17_to_20.selectedProperty());
        dayOfMonthPropList.add(from_21_to_24.selectedProperty());
        dayOfMonthPropList.add(from_25_to_28.selectedProperty());
        dayOfMonthPropList.add(from_29_to_end.selectedProperty());

        // The NumberBitmap is not kept in a field; the link it makes is its only lasting effect.
        new NumberBitmap(dayOfMonthProperty, dayOfMonthPropList);

    }

    /**
     * Through the RadioCalendarDays interface the weekday slot returns the part-of-month bitmap,
     * so callers get day spans, not weekdays.
     */
    @Override
    public Property<Number> getWeekdayProperty() {
        return dayOfMonthProperty;
    }

    // Same property as getWeekdayProperty()
    public Property<Number> getPartOfMonthProperty() {
        return dayOfMonthProperty;
    }

    /**
     * Returns the same list as getWeekdayCheckboxPropertyList.
     */
    public List<BooleanProperty> getPartOfMonthCheckboxPropertyList() {
        return dayOfMonthPropList;
    }

    @Override
    public List<BooleanProperty> getWeekdayCheckboxPropertyList() {
        return dayOfMonthPropList;
    }

    /**
     * Does nothing, so the bitmap and the boxes keep their current state.
     */
    @Override
    public void resetPartMonth() {
    }

    @Override
    public void resetWeekDays() {
    }

    /**
     * The mode is fixed at days of month.
     */
    @Override
    public boolean isDaysOfMonthsMode() {
        return true;
    }

    /**
     * The argument is ignored, so isDaysOfMonthsMode keeps returning true.
     */
    @Override
    public void setDaysOfMonthsMode(boolean daysOfMonth) {
        return;

    }

}
