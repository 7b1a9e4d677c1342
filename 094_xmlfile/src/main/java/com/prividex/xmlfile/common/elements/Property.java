package com.prividex.xmlfile.common.elements;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.Stack;

/**
 * Description of Property element.
 *
 */
public class Property implements IElementXmlParams {

    // region Properties----------------------------------------------------------
    protected String key;
    protected String value;
    protected String name = ICommonElementNames.PROPERTY;
    protected Stack<String[]> attrStack;
    // endregion Properties-------------------------------------------------------

    // region constructors/initializator------------------------------------------

    /**
     * Constructor.
     *
     * @param key key to set
     * @param value value to set
     */
    public Property(String key, String value) {
        this.key = key;
        this.value = value;
    }
    // endregion constructors/initializator---------------------------------------

    // region Getters/Setters-----------------------------------------------------

    /**
     * Getter for key.
     *
     * @return
     *     the key
     */
    public String getKey() {
        // Keys and values are returned trimmed, so lookups match across surrounding whitespace.
        if (key != null) {
            return key.trim();
        }
        return null;
    }

    /**
     * Setter for key.
     *
     * @param value
     *     the key to set
     */
    public void setKey(String value) {
        // A null key is stored as empty; the constructor does not do this and may keep null.
        if (value == null) {
            key = "";
        } else {
            key = value;
        }
    }

    /**
     * Getter for value.
     *
     * @return
     *     the value
     */
    public String getValue() {
        if (value != null) {
            return value.trim();
        }
        return null;
    }

    /**
     * Setter for value.
     *
     * @param value
     *     the value to set
     */
    public void setValue(String value) {
        if (value == null) {
            this.value = "";
        } else {
            this.value = value;
        }
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getElmName()
     */
    @Override
    public String getElmName() {
        return name;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getAttrStack()
     */
    @Override
    public Stack<String[]> getAttrStack() {
        if (attrStack == null) {
            attrStack = new Stack<String[]>();
        }

        // Checks the raw field but pushes the trimmed key; repeated calls push it again.
        if (key != null) {
            attrStack.push(new String[] { "Key", getKey() });
        }

        return attrStack;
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
        // The value is written as element text, not as an attribute.
        return true;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getText()
     */
    @Override
    public String getText() {
        return getValue();
    }
    // endregion Getters/Setters--------------------------------------------------

}
