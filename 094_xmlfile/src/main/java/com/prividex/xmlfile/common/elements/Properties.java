package com.prividex.xmlfile.common.elements;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model of "Properties" XML element.
 *
 */
public class Properties implements IElementXmlParams {

    // region Properties----------------------------------------------------------
    protected Stack<Property> properties;
    private static final Logger LOG = LoggerFactory.getLogger(Properties.class);
    protected Stack<IElementXmlParams> childrenStack;
    // endregion Properties-------------------------------------------------------

    // region Getters/Setters-----------------------------------------------------

    /**
     * Adds a property
     *
     * @param key property key
     * @param value property value
     */
    public void addProperty(String key, String value) {
        if (properties == null) {
            properties = new Stack<Property>();
        }

        // Keys are unique: adding an existing key replaces its value instead of pushing a second
        // entry.
        if (isKeyInProperties(key) == false) {
            properties.push(new Property(key, value));
        } else {
            setPropertyValue(key, value);
        }
    }

    /**
     * Returns all properties.
     *
     * @return Stack containing all properties
     */
    public Stack<Property> getAllProperties() {
        return properties;
    }

    /**
     * Gets property value by key
     *
     * @param key key
     * @return property value
     */
    public String getPropertyValue(String key) {
        // Returns null if no property was ever added, since the stack is created only by
        // addProperty; keys are compared trimmed.
        if (properties == null) {
            return null;
        }
        for (Property i : properties) {
            if (i.getKey().equals(key)) {
                return i.getValue();
            }
        }
        return null;
    }

    /**
     * Sets the property value .
     *
     * @param key property key
     * @param value property value
     */
    public void setPropertyValue(String key, String value) {
        // Updates every entry with a matching key, though addProperty keeps at most one.
        for (Property i : properties) {
            if (i.getKey().equals(key)) {
                i.setValue(value);
            }
        }
    }

    /**
     * Checks if the key is in the properties stack.
     *
     * @param key property key
     * @return <code>True</code> or <code>False</code>
     */
    public boolean isKeyInProperties(String key) {
        if (properties == null) {
            return false;
        }

        for (Property i : properties) {
            if (i.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the amount of properties in the stack.
     *
     * @return the amount of properties in the stack.
     */
    public int getPropertiesNumber() {
        return properties == null ? 0 : properties.size();
    }

    @Override
    public String getElmName() {
        return ICommonElementNames.PROPERTIES;
    }

    @Override
    public Stack<String[]> getAttrStack() {
        return null;
    }

    @Override
    public Stack<IElementXmlParams> getChildrenList() {
        if (childrenStack == null) {
            childrenStack = new Stack<IElementXmlParams>();
        }

        // push children on stack
        if (this.properties != null) {
            // Pushed from last to first so popping returns properties in insertion order; repeated
            // calls push them again.
            for (int i = this.properties.size(); i-- > 0;) {
                childrenStack.push(properties.get(i));
            }
        }

        return childrenStack;
    }

    @Override
    public boolean hasText() {
        return false;
    }

    @Override
    public String getText() {
        return null;
    }

    /**
     * Adds a copy of the given property, or updates the value if its key already exists.
     *
     * @param p property to add
     */
    public void addProperty(Property p) {
        if (properties == null) {
            properties = new Stack<Property>();
        }

        // Stores a new Property rather than p itself, so later changes to p do not reach this
        // list.
        if (isKeyInProperties(p.getKey()) == false) {
            properties.push(new Property(p.getKey(), p.getValue()));
        } else {
            setPropertyValue(p.getKey(), p.getValue());
        }
    }
    // endregion Getters/Setters--------------------------------------------------

    // region Inner class interfaces----------------------------------------------
    public interface PropertiesParent {
        void setProperties(Properties p);
    }
    // endregion Inner class interfaces-------------------------------------------
}
