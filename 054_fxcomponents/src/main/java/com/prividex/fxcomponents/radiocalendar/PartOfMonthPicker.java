/*
 * Mirrors eight FXML-injected toggle buttons into one integer bitmask. The constructor loads the
 * FXML, and initialize, the FXML controller hook, lists the buttons' selected properties in bit
 * order and binds them to dayProperty through a NumberBitmap. Setting dayProperty then selects or
 * deselects the matching buttons.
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

public class PartOfMonthPicker extends GridPane implements IPartOfMonthPicker {

    @FXML ToggleButton from_1_to_4;
    @FXML ToggleButton from_5_to_8;
    @FXML ToggleButton from_9_to_12;
    @FXML ToggleButton from_13_to_16;
    @FXML ToggleButton from_17_to_20;
    @FXML ToggleButton from_21_to_24;
    @FXML ToggleButton from_25_to_28;
    @FXML ToggleButton from_29_to_end;
    
    private IntegerProperty dayProperty = new SimpleIntegerProperty(0);
    private ArrayList<BooleanProperty> propList;
    
    public PartOfMonthPicker() {
        FxUtils.loadFxml(this, "/com/prividex/fxcomponents/radiocalendar/views/PartOfMonthPicker.fxml");
    }
    
    @FXML
    public void initialize() {

        // List order sets bit order, with from_1_to_4 at bit 0 up to from_29_to_end at bit 7. All
        // eight selected gives 255; only the first and last gives 1 + 128 = 129.
        propList = new ArrayList<>();
        propList.add( this.from_1_to_4.selectedProperty() );
        propList.add( this.from_5_to_8.selectedProperty() );
        propList.add( this.from_9_to_12.selectedProperty() );
        propList.add( this.from_13_to_16.selectedProperty() );
        propList.add( this.from_17_to_20.selectedProperty() );
        propList.add( this.from_21_to_24.selectedProperty() );
        propList.add( this.from_25_to_28.selectedProperty() );
        propList.add( this.from_29_to_end.selectedProperty() );
      
        new NumberBitmap( dayProperty, propList);
    }
    
    @Override
    public IntegerProperty getPartOfMonthProperty() {
        return this.dayProperty;
    }
}
