/*
 * A grid of 24 toggle buttons, one per hour of the day, whose selection state is handed together
 * with one integer property to a NumberBitmap. The constructor loads the FXML layout, and
 * initialize, which reads the injected buttons, collects their selected properties into a list and
 * passes that list with the integer property on. Callers reach the integer through
 * getValueProperty. The position of each hour in that list is set by the order of the add calls,
 * not by the button names.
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

public class RoundHourPicker extends GridPane implements IHourPicker {

    @FXML ToggleButton h00_01;
    @FXML ToggleButton h01_02;
    @FXML ToggleButton h02_03;
    @FXML ToggleButton h03_04;
    @FXML ToggleButton h04_05;
    @FXML ToggleButton h05_06;
    @FXML ToggleButton h06_07;
    @FXML ToggleButton h07_08;
    @FXML ToggleButton h08_09;
    @FXML ToggleButton h09_10;
    @FXML ToggleButton h10_11;
    @FXML ToggleButton h11_12;
    @FXML ToggleButton h12_13;
    @FXML ToggleButton h13_14;
    @FXML ToggleButton h14_15;
    @FXML ToggleButton h15_16;
    @FXML ToggleButton h16_17;
    @FXML ToggleButton h17_18;
    @FXML ToggleButton h18_19;
    @FXML ToggleButton h19_20;
    @FXML ToggleButton h20_21;
    @FXML ToggleButton h21_22;
    @FXML ToggleButton h22_23;
    @FXML ToggleButton h23_24;

    /**
     * Starts at 0; it is the property given to NumberBitmap in initialize and returned by
     * getValueProperty.
     */
    private IntegerProperty hourProperty = new SimpleIntegerProperty(0);

    /**
     * Built in initialize, so it is null until the FXML load has run.
     */
    private ArrayList<BooleanProperty> propList;

    public RoundHourPicker(){
        // The @FXML button fields stay null until this load injects them, and initialize reads
        // them, so nothing may use the buttons before this call.
        FxUtils.loadFxml(this, "/com/prividex/fxcomponents/radiocalendar/views/RoundHourPicker.fxml");
    }

    @FXML
    public void initialize()
    {
        // The list is not in clock order: index 0 to 7 hold 16:00 to 24:00, index 8 to 15 hold
        // 08:00 to 16:00 and index 16 to 23 hold 00:00 to 08:00. For example, index 0 is h16_17
        // and index 16 is h00_01. Reordering these lines changes which hour goes with which index
        // passed to NumberBitmap.
        propList = new ArrayList<>();
        this.propList.add(h16_17.selectedProperty());
        this.propList.add(h17_18.selectedProperty());
        this.propList.add(h18_19.selectedProperty());
        this.propList.add(h19_20.selectedProperty());
        this.propList.add(h20_21.selectedProperty());
        this.propList.add(h21_22.selectedProperty());
        this.propList.add(h22_23.selectedProperty());
        this.propList.add(h23_24.selectedProperty());
        this.propList.add(h08_09.selectedProperty());
        this.propList.add(h09_10.selectedProperty());
        this.propList.add(h10_11.selectedProperty());
        this.propList.add(h11_12.selectedProperty());
        this.propList.add(h12_13.selectedProperty());
        this.propList.add(h13_14.selectedProperty());
        this.propList.add(h14_15.selectedProperty());
        this.propList.add(h15_16.selectedProperty());
        this.propList.add(h00_01.selectedProperty());
        this.propList.add(h01_02.selectedProperty());
        this.propList.add(h02_03.selectedProperty());
        this.propList.add(h03_04.selectedProperty());
        this.propList.add(h04_05.selectedProperty());
        this.propList.add(h05_06.selectedProperty());
        this.propList.add(h06_07.selectedProperty());
        this.propList.add(h07_08.selectedProperty());

        // This class keeps no reference to the NumberBitmap it creates here.
        new NumberBitmap(hourProperty,propList);
    }

    @Override
    public IntegerProperty getValueProperty() {
        return hourProperty;
    }
}
