/*
 * Reads a property descriptor's option labels and option values as parallel arrays paired by
 * index.
 */
package com.prividex.fuji.osgi.ui.main.settings;

import com.prividex.fuji.osgi.util.PropertyDescriptor;

import java.util.Arrays;

public class PropertyLabelExtractor {

    private final PropertyDescriptor<?> propertyDescriptor;

    public PropertyLabelExtractor(PropertyDescriptor<?> propertyDescriptor) {
        this.propertyDescriptor = propertyDescriptor;
    }

    public String extractLabelValue(String label) {
        // Uses the first matching label. Example: labels [a, b] with values [x, y] and label b
        // give index 1 and the value y.
        int idx = Arrays.asList(propertyDescriptor.getOptionLabels()).indexOf(label);
        if (idx == -1) {
            return null;
        }
        return Arrays.asList(propertyDescriptor.getOptionValues()).get(idx);
    }

    /**
     * Returns false when the label is absent. Otherwise it compares the paired value to the given
     * value with equals.
     */
    public boolean hasValueForLabel(String label, String value) {
        int idx = Arrays.asList(propertyDescriptor.getOptionLabels()).indexOf(label);
        if (idx == -1) {
            return false;
        }
        return Arrays.asList(propertyDescriptor.getOptionValues()).get(idx).equals(value);
    }
}
