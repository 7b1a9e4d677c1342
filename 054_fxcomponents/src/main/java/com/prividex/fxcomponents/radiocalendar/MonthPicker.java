/*
 * Mirrors twelve FXML-injected month toggle buttons into one integer bitmask. The constructor
 * loads the FXML, and initialize, the FXML controller hook, runs once the buttons are injected. It
 * places each button's selected property in a bit-ordered list and hands that list to a
 * NumberBitmap bound to monthProperty. Reading monthProperty then reports the selected buttons,
 * and writing to it selects or deselects them.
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

public class MonthPicker extends GridPane implements IMonthPicker {

    @FXML ToggleButton january;
    @FXML ToggleButton february;
    @FXML ToggleButton march;
    @FXML ToggleButton april;
    @FXML ToggleButton may;
    @FXML ToggleButton june;
    @FXML ToggleButton july;
    @FXML ToggleButton august;
    @FXML ToggleButton september;
    @FXML ToggleButton october;
    @FXML ToggleButton november;
    @FXML ToggleButton december;
    
    /**
     * Starts at 0, but initialize rewrites each button's bit from that button's current state.
     */
    private IntegerProperty monthProperty = new SimpleIntegerProperty(0);
    private ArrayList<BooleanProperty> propList;
    
    public MonthPicker() {
        FxUtils.loadFxml(this, "/com/prividex/fxcomponents/radiocalendar/views/MonthPicker.fxml");
    }
    
    @FXML
    public void initialize() {
        
        // List position is the bit number: august is bit 0 through december at bit 4, and january
        // is bit 9 through july at bit 15. Positions 5 to 8 are null, so no button owns those
        // bits. Example: only january and march selected gives 512 + 2048 = 2560.
        propList = new ArrayList<>();
        propList.add( this.august.selectedProperty());
        propList.add( this.september.selectedProperty());
        propList.add( this.october.selectedProperty());
        propList.add( this.november.selectedProperty());
        propList.add( this.december.selectedProperty());
        propList.add( null );
        propList.add( null );
        propList.add( null );
        propList.add( null );
        propList.add( this.january.selectedProperty());
        propList.add( this.february.selectedProperty());
        propList.add( this.march.selectedProperty());
        propList.add( this.april.selectedProperty());
        propList.add( this.may.selectedProperty());
        propList.add( this.june.selectedProperty());
        propList.add( this.july.selectedProperty());
      
        // the bitmap keeps itself alive through the listeners it registers
        new NumberBitmap( monthProperty, propList);
    }
    
    @Override
    public IntegerProperty getMonthProperty() {
        return this.monthProperty;
    }

}
