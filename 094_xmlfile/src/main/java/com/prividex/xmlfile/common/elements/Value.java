package com.prividex.xmlfile.common.elements;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Model of Value element.<br>
 *
 */
public final class Value implements IElementXmlParams {

    // region Properties----------------------------------------------------------
    private String physicalUnit;
    /**
     * Extra attributes beyond PhysicalUnit; HashMap gives no fixed order, so their output order
     * may vary.
     */
    private Map<String, String> otherAttributes = new HashMap<String, String>();
    private String value;
    protected String elmName = ICommonElementNames.VALUE;
    protected Stack<String[]> attrStack;
    // endregion Properties-------------------------------------------------------

    // region Getters/Setters-----------------------------------------------------
    @Override
    public Stack<String[]> getAttrStack() {
        // The stack is kept and pushed to on every call, so repeated calls repeat attributes.
        if (attrStack == null) {
            attrStack = new Stack<String[]>();
        }

        // PhysicalUnit is pushed first, so it comes off the stack after the extra attributes.
        if (this.physicalUnit != null) {
            attrStack.push(new String[]{"PhysicalUnit", this.physicalUnit});
        }

        // Push other custom defined attributes to the stack
        for (Map.Entry<String, String> entry : this.otherAttributes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            attrStack.push(new String[]{key, value});
        }

        return attrStack;
    }

    /**
     * Getter for value.
     *
     * @return
     *     the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Setter for value.
     *
     * @param value
     *     the value to set
     */
    public void setValue(String value) {
        // A null value is stored as empty, so text output is never null after this setter.
        if (value == null) {
            this.value = "";
        } else {
            this.value = value;
        }
    }

    /**
     * Getter for physicalUnit.
     *
     * @return
     *     the physicalUnit
     */
    public String getPhysicalUnit() {
        return physicalUnit;
    }

    /**
     * Setter for physicalUnit.
     *
     * @param value
     *     the physicalUnit to set
     */
    public void setPhysicalUnit(String value) {
        this.physicalUnit = value;
    }

    /**
     * Returns all other attributes apart from PhysicalUnit attribute.
     *
     * @return other attributes
     */
    public Map<String, String> getOtherAttributes() {
        // Returns the live map, so changes by the caller change what is written.
        return this.otherAttributes;
    }

    /**
     * Sets the other attribute.
     *
     * @param key attribute key
     * @param value attribute value
     */
    public void setOtherAttributes(String key, String value) {
        // Putting an existing key replaces its earlier value.
        this.otherAttributes.put(key, value);
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getElmName()
     */
    @Override
    public String getElmName() {
        return elmName;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getChildrenList()
     */
    @Override
    public Stack<IElementXmlParams> getChildrenList() {
        return null;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#hasText()
     */
    @Override
    public boolean hasText() {
        return true;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getText()
     */
    @Override
    public String getText() {
        return value;
    }
    // endregion Getters/Setters--------------------------------------------------

}
