package com.prividex.fuji.osgi.history.entities;

import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.mbuscodec.decoding.PhysicalQuantityMbusRecord;
import com.prividex.units.conversion.FixedDecimalUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity object holding all history relevant data.
 * A list of associated QuantifiedProperty objects for value content handling.
 * Chart/Table time-entries and physical unit properties according to the appended source properties.
 */
public class HistoryData<T> {
    
    private static final Logger LOG = LoggerFactory.getLogger(HistoryData.class);
    
    public Color color;  // assigned color for this history viewer
    public String physicalUnit;    // physical unit string of values
    public String nameKey;         // description/key for this object
    public String[] values;           // values holds formatted string representing data values
    public String[] timeEntries;       // time entries used for each point in chart...for table generic row handling only
    private PropertyChangeSupport pcs;  // PropertyChangeSupport needed for Binding in controller
    protected FxUnitService unitService;  // needed to transform Data values according to the chosen UnitService
    private List<ObjectBinding<PhysicalQuantity<PhysicalQuantity<?>>>> unitBinding = new ArrayList<>();
    private int numDigits = 0;
    private String currentConverterStr;
    private StringConverter<Number> userConverter;
    private final BooleanProperty isValid = new SimpleBooleanProperty();
    private List<QuantifiedProperty<T>> valuePropertys = new ArrayList<> ();// List of directly appended Properties via "addQuantifiedProperty"
    private Object lastUnitChange;
    
    public HistoryData() {
        pcs = new PropertyChangeSupport(this);
    }
        
    /**
     * Add new relevant source Property representing source node of DataHistory.
     * @param property
     * @Note: Overwriting function in derived class might be necessary!
     */
    public void addQuantifiedProperty(QuantifiedProperty<T> property, FxUnitService unitService)
    {
        QuantifiedProperty<T> p = property;
        valuePropertys.add(p);
        
        // A data object counts as valid once at least one source property has been appended.
        isValid.set(true);
        
        // Register unit service and its binding for the property
        setUnitService(unitService, p);
        
        // One fresh listener instance is shared by the value and its unit property, so both kinds
        // of change rebuild the full values array.
        ChangeListener<Object> sourceListener = getSourceListener();
        
        // Attach source listener to quantified property
        p.addListener(sourceListener);
        // Attach source listener to properties unit....
        getPhysicalUnitProperty(p).addListener(sourceListener);
    }
    
    /**
     * Set the given unitservice and append a unit binding for the property
     * @param unitService
     * @param p
     */
    public void setUnitService(FxUnitService unitService, QuantifiedProperty<T> p){
        this.unitService = unitService;
        if(unitService != null){
            // Each call appends one more binding and listener; calling this twice for the same
            // property makes its changes trigger the source listener twice.
            ObjectBinding<PhysicalQuantity<PhysicalQuantity<?>>> binding = unitService.getUnitBinding(getPhysicalUnitProperty(p));
            binding.addListener(getSourceListener());
            unitBinding.add(binding); 
            setFormatter(getPhysicalUnit(p));
        }
    }
    
    /**
     * Gets the physical unit property of the given QuantifiedProperty. 
     * @Note: In case of different/inconsistent units you might override this function to handle your requirements
     * @param p
     * @return
     */
    public ObjectProperty<PhysicalQuantity<PhysicalQuantity<?>>> getPhysicalUnitProperty(QuantifiedProperty<T> p){
        return p.getPhysicalUnitProperty();
    }
    
    /**
     * Gets the physical unit of the given QuantifiedProperty.
     * @param p
     * @return
     */
    public PhysicalQuantity<PhysicalQuantity<?>> getPhysicalUnit(QuantifiedProperty<T> p){
        return p.getPhysicalUnit();
    }
    
    /**
     * Return source listeners
     * @return
     */
    protected ChangeListener<Object> getSourceListener(){
        return new ChangeListener<Object> () {
            @SuppressWarnings("boxing")
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                
                // Skips the update when the same value that triggered the previous refresh arrives
                // again, e.g. the unit binding and the unit property both firing with one new
                // unit.
                if(lastUnitChange != null && lastUnitChange.equals(newValue)) return;
                
                List<String> values = new ArrayList<> ();
                String unitString  = "";

                for(QuantifiedProperty<T> valueProperty : valuePropertys)
                {
                    PhysicalQuantity<PhysicalQuantity<?>> unit = getPhysicalUnit(valueProperty);
                    // The cast assumes every physical unit is a PhysicalQuantityMbusRecord; any
                    // other implementation throws ClassCastException here.
                    Number value = new Double(((PhysicalQuantityMbusRecord)unit).getValueAsDouble());

                    setFormatter(unit);

                    if(unitService != null){
                        value = unitService.getValue(value, unit);
                        unit = unitService.getUnit(unit);

                        // Only the unit of the last property survives the loop, so all appended
                        // properties are expected to share one display unit.
                        unitString = unit.getUnit();// the unit of the last property is used
                        values.add(value.doubleValue()+ " " + unitString);   
                    }
                    else
                    {
                       LOG.warn("No unit service provided!");
                    }
                }

                // Without a unit service the values array is empty and the unit string is "", but
                // observers are still notified.
                updateData(values.stream().toArray(String[]::new), unitString, newValue);   
                lastUnitChange = newValue;
            }
        };
    }

    protected void updateData(String[] values, String unit, Object newValue){        
        this.values = values;
        // change physical units according to selected units/unit-preferences
        physicalUnit = unit;

        // fire property changed event to notify observable (e.g. presentation) 
        pcs.firePropertyChange("HistoryDataBinding", null, newValue);
    }
    
    @SuppressWarnings({ "unchecked", "boxing" })
    private void setFormatter(PhysicalQuantity<PhysicalQuantity<?>> unit) {
        // Only fixed-decimal target units get a pattern; for any other unit the converter stays
        // unchanged.
        if(unitService != null && unitService.getUnit(unit) instanceof FixedDecimalUnit){                        
            // With numDigits 0 no pattern is built, which leaves the plain NumberStringConverter
            // set by setNumDigits in place.
            if(numDigits > 0){
                int numDecimals = ((FixedDecimalUnit)unitService.getUnit(unit)).getNumDecimals();

                // Decimal counts above 5 match no branch and keep the previous converter.
                if(numDecimals == 0){
                    setConverter(getConverterStr("0"));
                }
                else if(numDecimals == 1){
                    setConverter(getConverterStr("0.0"));
                }                        
                else if(numDecimals == 2){
                    setConverter(getConverterStr("0.00"));
                }
                else if(numDecimals == 3){
                    setConverter(getConverterStr("0.000"));
                }
                else if(numDecimals == 4){
                    setConverter(getConverterStr("0.0000"));
                }
                else if(numDecimals == 5){
                    setConverter(getConverterStr("0.00000"));
                } 
            }
        }
    }

    /**
     * Extend format string by 0 in case of unambigous output
     */
    @SuppressWarnings("boxing")
    public void setNumDigits(int numDigits) {
        // Values outside 0 to 12 are ignored for the stored field, but the branches below still
        // test the argument as passed.
        if(numDigits >= 0 && numDigits <= 12)
            this.numDigits = numDigits;

        // Once setConverter has stored a converter, it is never replaced here.
        if(userConverter == null){
            if(numDigits > 0 && currentConverterStr != null)
                // extend the current format string to the number of digits
                setConverter(getConverterStr(currentConverterStr));
            else if(numDigits == 0){
                setConverter(new NumberStringConverter());
            }
        }
    }
    
    /*
     * Returns the current currentConverterStr with fitting decimal fixed-points 
     */
    private StringConverter<Number> getConverterStr(String string) {
        // Counts integer and fraction digits only, e.g. "0.00" gives a length of 3.
        int len = string.length();

        if(string.contains("."))
            len--;

        // Remembered so a later setNumDigits call can pad the same pattern again.
        currentConverterStr = string;

        // An existing converter wins over the freshly built pattern, so the first stored one
        // sticks.
        if(userConverter != null)
            return userConverter;

        if(len >= numDigits)
            return new NumberStringConverter(string);
        else{
            // Left-pads with zeros up to numDigits, e.g. numDigits 5 and "0.00" give "000.00"; the
            // 12 zeros match the upper bound allowed by setNumDigits.
            String tmp = "000000000000".substring(0, numDigits-len);
            return new NumberStringConverter(tmp.concat(string));
        }
    }
    
    /**
     * Change default or introduce additional converter for data.
     * @param newConverter
     */
    @SuppressWarnings("boxing")
    public void setConverter(StringConverter<Number> newConverter){
        // Every converter set here, including the ones built by setFormatter, blocks all later
        // automatic formatting changes.
        userConverter = newConverter;
    }
    
    /**
     * Returns actual physical unit string of values
     * @return
     */
    public String getPhysicalUnit() {
        return physicalUnit;
    }

    public void setPhysicalUnit(String physicalUnit) {
        this.physicalUnit = physicalUnit;
    }
    
    /**
     * Returns a list of data source Easy-Properties
     * @return
     */
    public List<QuantifiedProperty<T>> getValuePropertys() {
        return valuePropertys;
    }
   
    /**
     * Sets a list of data source Easy-Properties (e.g. EnergyChannel-Property)
     * @Note: Does currently not consider unit service properly!
     * @param valuePropertys
     */
    public void setValuePropertys(List<QuantifiedProperty<T>> valuePropertys) {
        // Replaces the list without registering listeners or unit bindings for the new properties.
        this.valuePropertys = valuePropertys;
    }

    
    public void addPropertyChangeListener( final PropertyChangeListener pcl )
    {
        pcs.addPropertyChangeListener( pcl );   
    }
    
    public void removePropertyChangeListener( final PropertyChangeListener pcl )
    {
        pcs.removePropertyChangeListener( pcl );   
    }
}
