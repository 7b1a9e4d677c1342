/*
 * Seven weekday toggle buttons whose selection state is handed together with one integer property
 * to a NumberBitmap. The constructor loads the FXML layout. initialize then runs after the buttons
 * are injected: it lists their selected properties from Monday to Sunday, puts a null in front and
 * passes that list along. getWeekdayProperty exposes the integer.
 */
package com.prividex.fxcomponents.radiocalendar;

import com.prividex.fxcomponents.utils.FxUtils;

import java.util.ArrayList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;

public class WeekdayPicker extends GridPane implements IWeekdayPicker{

    @FXML ToggleButton monday;
    @FXML ToggleButton tuesday;
    @FXML ToggleButton wednesday;
    @FXML ToggleButton thursday;
    @FXML ToggleButton friday;
    @FXML ToggleButton saturday;
    @FXML ToggleButton sunday;

    /**
     * Starts at 0 and is passed to NumberBitmap together with the day list.
     */
    private IntegerProperty dayProperty = new SimpleIntegerProperty(0);

    /**
     * Holds Monday to Sunday at index 0 to 6; the list given to NumberBitmap is a shifted copy.
     */
    private ArrayList<BooleanProperty> propList;

    public WeekdayPicker(){
        FxUtils.loadFxml(this, "/com/prividex/fxcomponents/radiocalendar/views/WeekdayPicker.fxml");
    }

    @FXML
    public void initialize()
    {
        propList = new ArrayList<>();
        this.propList.add(monday.selectedProperty());
        this.propList.add(tuesday.selectedProperty());
        this.propList.add(wednesday.selectedProperty());
        this.propList.add(thursday.selectedProperty());
        this.propList.add(friday.selectedProperty());
        this.propList.add(saturday.selectedProperty());
        this.propList.add(sunday.selectedProperty());
        // bit 0 is unused, so the days map to bits 1..7
        ArrayList<BooleanProperty> bmPropList = new ArrayList<>(propList.size() + 1);
        // After this slot Monday sits at index 1 and Sunday at index 7; without the null every day
        // would move down by one.
        bmPropList.add(null);
        bmPropList.addAll(propList);


        new NumberBitmap(dayProperty,bmPropList);
    }

    @Override
    public IntegerProperty getWeekdayProperty() {
        return dayProperty;
    }
}
