package com.prividex.xmlfile.common.elements;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.Stack;

/**
 * Description of SavedBy element.
 *
 */
public final class SavedBy implements IElementXmlParams {

    // region Properties----------------------------------------------------------
    protected String swName;
    protected String swVersion;
    protected Stack<String[]> attrStack;
    protected String name = ICommonElementNames.SAVED_BY;
    // endregion Properties-------------------------------------------------------

    // region Getters/Setters-----------------------------------------------------
    @Override
    public Stack<String[]> getAttrStack() {
        // The stack is kept between calls, so each call adds both attributes again.
        if (attrStack == null) {
            attrStack = new Stack<String[]>();
        }

        // SwVersion is pushed first so a reader popping the stack gets SwName first.
        if (swVersion != null) {
            attrStack.push(new String[]{"SwVersion", swVersion});
        }

        if (swName != null) {
            attrStack.push(new String[]{"SwName", swName});
        }

        return attrStack;
    }

    /**
     * Getter for SwName.
     *
     * @return
     *     the swName
     */
    public String getSwName() {
        return swName;
    }

    /**
     * Setter for SwName.
     *
     * @param value
     *     the swName to set
     */
    public void setSwName(String value) {
        // A null name is stored as empty, so the attribute is still written, with no content.
        if (value == null) {
            swName = "";
        } else {
            swName = value;
        }
    }

    /**
     * Getter for SwVersion.
     *
     * @return
     *     the swVersion
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * Setter for SwVersion.
     *
     * @param value
     *     the swVersion to set
     */
    public void setSwVersion(String value) {
        // A null version is stored as empty, so the attribute is still written.
        if (value == null) {
            swVersion = "";
        } else {
            swVersion = value;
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
        return false;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getText()
     */
    @Override
    public String getText() {
        return null;
    }

    // endregion Getters/Setters--------------------------------------------------

    // region Inner interfaces----------------------------------------------------
    public interface SavedByParent {
        void setSavedBy(SavedBy savedBy);
    }
    // endregion Inner interfaces-------------------------------------------------
}
