/*
 * Mutable holder for one menu's state, generic over the position type. It records the selected,
 * available and fixed positions, an integer per selected position and the display-position limit.
 * The lists and the map are stored and returned by reference, so a change made through any holder
 * of them shows up for every holder.
 */
package com.prividex.fuji.osgi.displayservice.entities;

import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.util.List;
import java.util.Map;

public class CustomMenu<R extends MenuPositionEnum>  {
    private List<R> selectedValues;
    private Map<R,Integer> selectedTimeDuration;
    private List<R> availableValues;
    private List<R> fixedValues;
    private int maximumNuberOfDisplayPositions;

    /**
     * Leaves every reference field null and the limit at 0.
     */
    public CustomMenu() {}

    /**
     * Leaves selectedTimeDuration and fixedValues null, so callers of their getters must handle
     * null.
     */
    public CustomMenu(List<R> selectedValues, List<R> availableValues, int maximumNuberOfDisplayPositions) {
        this.selectedValues = selectedValues;
        this.availableValues = availableValues;
        this.maximumNuberOfDisplayPositions = maximumNuberOfDisplayPositions;
    }

    public CustomMenu(List<R> selectedValues, List<R> availableValues, Map<R, Integer> selectedTimeDuration, List<R> fixedValues, int maximumNuberOfDisplayPositions) {
        this.selectedValues = selectedValues;
        this.availableValues = availableValues;
        this.selectedTimeDuration = selectedTimeDuration;
        this.fixedValues = fixedValues;
        this.maximumNuberOfDisplayPositions = maximumNuberOfDisplayPositions;
    }

    public List<R> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(List<R> selectedValues) {
        this.selectedValues = selectedValues;
    }

    public List<R> getAvailableValues() { return availableValues; }

    public void setAvailableValues(List<R> availableValues) { this.availableValues = availableValues; }

    public Map<R,Integer> getSelectedTimeDuration() { return selectedTimeDuration; }

    public void setSelectedTimeDuration(Map<R,Integer> selectedTimeDuration) { this.selectedTimeDuration = selectedTimeDuration; }

    /**
     * fixedValues has no setter; only the five-argument constructor gives it a value.
     */
    public List<R> getFixedValues() {
        return fixedValues;
    }

    /**
     * Set only through a constructor and never changed afterwards.
     */
    public int getMaximumNuberOfDisplayPositions() {
        return maximumNuberOfDisplayPositions;
    }
}
