/*
 * Provides a two-mode day selector. Two mutually exclusive radio buttons put either the
 * part-of-month checkbox pane or the weekday checkbox pane into daysVBox, and switching modes
 * selects every box in the pane being hidden. A NumberBitmap mirrors each pane's checkboxes into
 * its own integer bitmask. Each constructor first obtains the translators, then loads the FXML,
 * using the translator's bundle when one exists. The FXML hook initialize then wires the radio
 * group, labels, user data and bitmaps. It depends on the injected fields and on the translators
 * assigned before loading.
 */
package com.prividex.fxcomponents.radiocalendar;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.radiocalendar.RadioActivityCalDay;
import com.prividex.tasks.radiocalendar.RadioActivityCalDayOfMonth;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

/**
 * The annotation gets the FXML path without its leading slash, while loading uses FxmlFileName,
 * which has the slash.
 */
@TranslationKey(RadioCalendarDaysModule.FxmlRelativeFileName)
public class RadioCalendarDaysModule extends GridPane implements RadioCalendarDays {

    final static String FxmlRelativeFileName = "com/prividex/fxcomponents/radiocalendar/views/RadioCalendarDaysModule.fxml";
    final static String FxmlFileName = "/".concat(FxmlRelativeFileName);
    
    @FXML VBox daysVBox;
    
    @FXML TilePane daysOfMonthTilePane;
    @FXML TilePane weekDaysTilePane;
    
    @FXML RadioButton daysOfWeekRb;
    @FXML RadioButton daysOfMonthRb;
    /**
     * Created in initialize rather than injected; it makes the two radio buttons mutually
     * exclusive.
     */
    ToggleGroup rbToggleGroup;
    
    @FXML CheckBox monday;
    @FXML CheckBox tuesday;
    @FXML CheckBox wednesday;
    @FXML CheckBox thursday;
    @FXML CheckBox friday;
    @FXML CheckBox saturday;
    @FXML CheckBox sunday;
    
    @FXML CheckBox from_1_to_4;
    @FXML CheckBox from_5_to_8;
    @FXML CheckBox from_9_to_12;
    @FXML CheckBox from_13_to_16;
    @FXML CheckBox from_17_to_20;
    @FXML CheckBox from_21_to_24;
    @FXML CheckBox from_25_to_28;
    @FXML CheckBox from_29_to_end;
    
    /**
     * Bits 0 to 7 follow the order of the part-of-month checkboxes in dayOfMonthPropList.
     */
    private IntegerProperty dayOfMonthProperty = new SimpleIntegerProperty(0);
    private ArrayList<BooleanProperty> dayOfMonthPropList;
    
    /**
     * Weekday bitmask with monday at bit 1 through sunday at bit 7; bit 0 has no checkbox.
     */
    private IntegerProperty weekDayProperty = new SimpleIntegerProperty(0);
    private ArrayList<BooleanProperty> weekDayPropList;
    
    
    /**
     * All three stay null when no translator service is found. The FXML then loads without a
     * bundle, and the checkbox labels keep their FXML text.
     */
    private Translator translator;
    private Translator weekDaysTranslator;
    private Translator daysOfMonthTranslator;

    
    /**
     * The translators are assigned before loadFxml because initialize, invoked as the FXML
     * controller hook, reads weekDaysTranslator and daysOfMonthTranslator to label the checkboxes.
     */
    public RadioCalendarDaysModule() {
        
        TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
        if(  translatorFactory != null) {
            this.translator = translatorFactory.getTranslator(RadioCalendarDaysModule.class);
            this.weekDaysTranslator = translatorFactory.getTranslator(RadioActivityCalDay.class);
            this.daysOfMonthTranslator = translatorFactory.getTranslator(RadioActivityCalDayOfMonth.class);
        }
        
        if(  translator != null) {
            FxUtils.loadFxml(this, FxmlFileName, RadioCalendarDaysModule.class, this, translator.getCurrentBundle());
        }
        else {
            FxUtils.loadFxml(this, FxmlFileName, RadioCalendarDaysModule.class);
        }

    }
    
    /**
     * Same setup as the no-argument constructor, but with an injected translator service. Passing
     * null gives a bundle-less load with untranslated labels.
     */
    public RadioCalendarDaysModule(TranslatorFactoryService translatorFactory) {
        
         if(  translatorFactory != null) {
            this.translator = translatorFactory.getTranslator(RadioCalendarDaysModule.class);
            this.weekDaysTranslator = translatorFactory.getTranslator(RadioActivityCalDay.class);
            this.daysOfMonthTranslator = translatorFactory.getTranslator(RadioActivityCalDayOfMonth.class);
        }
        
        if(  translator != null) {
            FxUtils.loadFxml(this, FxmlFileName, RadioCalendarDaysModule.class, this, translator.getCurrentBundle());
        }
        else {
            FxUtils.loadFxml(this, FxmlFileName, RadioCalendarDaysModule.class);
        }

    }
    @FXML
    public void initialize() {
        rbToggleGroup = new ToggleGroup();
        daysOfMonthRb.setToggleGroup(rbToggleGroup);
        daysOfWeekRb.setToggleGroup(rbToggleGroup);
        
        // With daysVBox emptied, neither checkbox pane shows until a radio button becomes
        // selected; the listeners below add one pane back.
        this.daysVBox.getChildren().clear();
        
        // Only selection acts here, and the paired deselection event is ignored. Switching to
        // days-of-month selects all seven weekdays, which turns weekDayProperty's bits 1 to 7 on
        // (2 + 4 + ... + 128 = 254).
        daysOfMonthRb.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if( newValue) {
                    daysVBox.getChildren().remove(weekDaysTilePane);
                    daysVBox.getChildren().add(daysOfMonthTilePane);
                    resetWeekDays();
                }
            }
        });
        
        // remove does nothing when the other pane is not shown, as right after initialize.
        // Switching to weekdays selects all eight part-of-month boxes, making dayOfMonthProperty
        // 255.
        daysOfWeekRb.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if( newValue) {
                    daysVBox.getChildren().remove(daysOfMonthTilePane);
                    daysVBox.getChildren().add(weekDaysTilePane);
                    resetPartMonth();
                }
            }
        });
        
        // Labels are replaced only when a translator exists; the user data below is set in both
        // cases.
        if( this.daysOfMonthTranslator != null) {
            this.from_1_to_4.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.FIRST_FOUR_DAYS));
            this.from_5_to_8.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.SECOND_FOUR_DAYS));
            this.from_9_to_12.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.THIRD_FOUR_DAYS));
            this.from_13_to_16.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.FOURTH_FOUR_DAYS));
            this.from_17_to_20.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.FIFTH_FOUR_DAYS));
            this.from_21_to_24.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.SIXTH_FOUR_DAYS));
            this.from_25_to_28.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.SEVENTH_FOUR_DAYS));
            this.from_29_to_end.setText( this.daysOfMonthTranslator.getString(RadioActivityCalDayOfMonth.EIGHTH_FOUR_DAYS));
        }
        
        this.from_1_to_4.setUserData( RadioActivityCalDayOfMonth.FIRST_FOUR_DAYS.getIntegerValue());
        this.from_5_to_8.setUserData( RadioActivityCalDayOfMonth.SECOND_FOUR_DAYS.getIntegerValue());
        this.from_9_to_12.setUserData( RadioActivityCalDayOfMonth.THIRD_FOUR_DAYS.getIntegerValue());
        this.from_13_to_16.setUserData( RadioActivityCalDayOfMonth.FOURTH_FOUR_DAYS.getIntegerValue());
        this.from_17_to_20.setUserData( RadioActivityCalDayOfMonth.FIFTH_FOUR_DAYS.getIntegerValue());
        this.from_21_to_24.setUserData( RadioActivityCalDayOfMonth.SIXTH_FOUR_DAYS.getIntegerValue());
        this.from_25_to_28.setUserData( RadioActivityCalDayOfMonth.SEVENTH_FOUR_DAYS.getIntegerValue());
        this.from_29_to_end.setUserData( RadioActivityCalDayOfMonth.EIGHTH_FOUR_DAYS.getIntegerValue());        
        
        // List order sets bit order. Only from_9_to_12 selected gives dayOfMonthProperty 4, and
        // all eight give 255.
        dayOfMonthPropList = new ArrayList<>();
        dayOfMonthPropList.add( this.from_1_to_4.selectedProperty() );
        dayOfMonthPropList.add( this.from_5_to_8.selectedProperty() );
        dayOfMonthPropList.add( this.from_9_to_12.selectedProperty() );
        dayOfMonthPropList.add( this.from_13_to_16.selectedProperty() );
        dayOfMonthPropList.add( this.from_17_to_20.selectedProperty() );
        dayOfMonthPropList.add( this.from_21_to_24.selectedProperty() );
        dayOfMonthPropList.add( this.from_25_to_28.selectedProperty() );
        dayOfMonthPropList.add( this.from_29_to_end.selectedProperty() );
      
        new NumberBitmap( dayOfMonthProperty, dayOfMonthPropList);
        
        if( this.weekDaysTranslator != null) {
            this.monday.setText( this.weekDaysTranslator.getString(RadioActivityCalDay.MONDAY));
            this.tuesday.setText( this.weekDaysTranslator.getString(RadioActivityCalDay.TUESDAY));
            this.wednesday.setText( this.weekDaysTranslator.getString(RadioActivityCalDay.WEDNESDAY));
            this.thursday.setText( this.weekDaysTranslator.getString(RadioActivityCalDay.THURSDAY));
            this.friday.setText( this.weekDaysTranslator.getString(RadioActivityCalDay.FRIDAY));
            this.saturday.setText( this.weekDaysTranslator.getString(RadioActivityCalDay.SATURDAY));
            this.sunday.setText( this.weekDaysTranslator.getString(RadioActivityCalDay.SUNDAY));
        }

        this.monday.setUserData( RadioActivityCalDay.MONDAY.getIntegerValue());
        this.tuesday.setUserData( RadioActivityCalDay.TUESDAY.getIntegerValue());
        this.wednesday.setUserData( RadioActivityCalDay.WEDNESDAY.getIntegerValue());
        this.thursday.setUserData( RadioActivityCalDay.THURSDAY.getIntegerValue());
        this.friday.setUserData( RadioActivityCalDay.FRIDAY.getIntegerValue());
        this.saturday.setUserData( RadioActivityCalDay.SATURDAY.getIntegerValue());
        this.sunday.setUserData( RadioActivityCalDay.SUNDAY.getIntegerValue());
        
        // getWeekdayCheckboxPropertyList returns this list directly, so monday is index 0 there
        // while it is bit 1 in weekDayProperty.
        weekDayPropList = new ArrayList<>();
        weekDayPropList.add( this.monday.selectedProperty() );
        weekDayPropList.add( this.tuesday.selectedProperty() );
        weekDayPropList.add( this.wednesday.selectedProperty() );
        weekDayPropList.add( this.thursday.selectedProperty() );
        weekDayPropList.add( this.friday.selectedProperty() );
        weekDayPropList.add( this.saturday.selectedProperty() );
        weekDayPropList.add( this.sunday.selectedProperty() );
      
        // bit 0 is unused, monday maps to bit 1
        List<BooleanProperty> bmWeekDayPropList = new ArrayList<> ();
        // A separate list keeps weekDayPropList free of the null slot. Example: monday and friday
        // selected give 2 + 32 = 34.
        bmWeekDayPropList.add( null );
        bmWeekDayPropList.addAll( weekDayPropList);
        new NumberBitmap( weekDayProperty, bmWeekDayPropList);
    }

    @Override
    public Property<Number> getWeekdayProperty() {
        return weekDayProperty;
    }

    @Override
    public Property<Number> getPartOfMonthProperty() {
        return dayOfMonthProperty;
    }

    @Override
    public List<BooleanProperty> getPartOfMonthCheckboxPropertyList() {
        // Returns the live list, not a copy, with from_1_to_4 at index 0, matching bit 0.
        return dayOfMonthPropList;
    }

    @Override
    public List<BooleanProperty> getWeekdayCheckboxPropertyList() {
        return weekDayPropList;
    }

    @Override
    public void resetPartMonth() {
        // Selecting an already selected box fires no change, so only newly selected boxes update
        // dayOfMonthProperty, which ends at 255.
        this.from_1_to_4.setSelected(true);
        this.from_5_to_8.setSelected(true);
        this.from_9_to_12.setSelected(true);
        this.from_13_to_16.setSelected(true);
        this.from_17_to_20.setSelected(true);
        this.from_21_to_24.setSelected(true);
        this.from_25_to_28.setSelected(true);
        this.from_29_to_end.setSelected(true);        
    }

    @Override
    public void resetWeekDays() { 
        // Afterwards weekDayProperty has bits 1 to 7 set, giving 254 when bit 0 was clear.
        this.monday.setSelected(true);
        this.tuesday.setSelected(true);
        this.wednesday.setSelected(true);
        this.thursday.setSelected(true);
        this.friday.setSelected(true);
        this.saturday.setSelected(true);
        this.sunday.setSelected(true);
    }

    @Override
    public boolean isDaysOfMonthsMode() {
        return this.daysOfMonthRb.isSelected();
    }

    @Override
    public void setDaysOfMonthsMode(boolean daysOfMonth) {
        // Selecting an already selected radio button fires no change event, so asking for the
        // current mode does not trigger the reset in the listeners.
        if( daysOfMonth)
            this.daysOfMonthRb.setSelected(true);
        else
            this.daysOfWeekRb.setSelected(true);
    }
    
}
