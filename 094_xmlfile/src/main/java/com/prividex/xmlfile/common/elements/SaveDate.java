package com.prividex.xmlfile.common.elements;

import com.prividex.xmlfile.api.IElementXmlParams;
import com.prividex.xmlfile.utils.CustomDateTimeFormatter;
import com.prividex.xmlfile.utils.TextUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model of date element.
 *
 */
public class SaveDate implements IElementXmlParams {

    // region Properties----------------------------------------------------------
    protected String saveDate;
    protected String name = ICommonElementNames.SAVE_DATE;
    protected Stack<String[]> attrStack;
    private static final Logger LOG = LoggerFactory.getLogger(SaveDate.class);
    // endregion Properties-------------------------------------------------------

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getAttrStack()
     */
    @Override
    public Stack<String[]> getAttrStack() {
        // Save date has no attributes; this stack is only created, never filled here.
        if (attrStack == null) {
            attrStack = new Stack<String[]>();
        }
        return attrStack;
    }

    // region Getters/Setters-----------------------------------------------------

    /**
     * Gets the save date String value.
     *
     * @return save date String value
     */
    public String getSaveDateStr() {
        return this.saveDate;
    }

    /**
     * Gets the save date Datetime value.
     *
     * @return save date Date value
     */
    public Date getSaveDate() {
        // Parses the stored text on every call; an empty stored date reaches the parser as is.
        return TextUtils.dateParse(this.saveDate);
    }

    /**
     * Sets the save date String value.
     *
     * @param value save date String value
     */
    public void setSaveDate(String value) {
        // Compares by reference, so an empty string built elsewhere still goes to parsing.
        if (value != null && value != "") {
            // The text is parsed and formatted again so the stored string has one form.
            Date date = TextUtils.dateParse(value);
            this.saveDate = TextUtils.dateFormat(date);
        } else {
            this.saveDate = "";
        }
    }

    /**
     * Sets the save date Date value.
     *
     * @param value save date Datetime value
     */
    public void setSaveDate(Date value) {
        // A null date is passed to the formatter unchecked.
        DateFormat format = new CustomDateTimeFormatter();
        this.saveDate = format.format(value);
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
        return true;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getText()
     */
    @Override
    public String getText() {
        return this.saveDate;
    }
    // endregion Getters/Setters--------------------------------------------------

    // region Inner class interfaces----------------------------------------------
    public interface SaveDateParent {
        void setSaveDate(String saveDate);
    }
    // endregion Inner class interfaces-------------------------------------------
}
