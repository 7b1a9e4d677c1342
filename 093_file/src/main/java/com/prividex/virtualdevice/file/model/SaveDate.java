/*
 * Holds a save date as text in the CustomDateTimeFormatter format and writes it as element text,
 * with no attributes or children. The string setter parses and reformats its input, so values read
 * from a file are normalised. getSaveDate parses the stored text back into a Date.
 */
package com.prividex.virtualdevice.file.model;

import com.prividex.xmlfile.api.IElementXmlParams;
import com.prividex.xmlfile.utils.CustomDateTimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveDate implements IElementXmlParams {

	protected String saveDate;
	
	protected String name = "SaveDate";
	
	protected Stack<String[]> attrStack;

    private static final Logger LOG = LoggerFactory.getLogger(SaveDate.class);


	@Override
	public Stack<String[]> getAttrStack() {
		if (attrStack == null) {
			attrStack = new Stack<>();
		}
		return attrStack;
	}

    /**
     * Return saved date
     *
     * @return Date
     */
    public Date getSaveDate() {

        DateFormat format = new CustomDateTimeFormatter();
        Date date = null;
        try {
            // Text that fails to parse is printed, and null is returned.
            date = format.parse(saveDate);
        }
        catch(ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * Return Saved date as String
     *
     * @return String
     */
    public String getSaveDateStr() {
        return saveDate;
    }

    /**
	 * @param value the setDate to set
	 */
	public void setSaveDate(Date value) {
        DateFormat format = new CustomDateTimeFormatter();
		this.saveDate = format.format(value);
	}

    /**
     * @param value the setDate to set
     */
    public void setSaveDate(String value) {
        // Null input is stored as an empty string, unlike a parse failure below, which stores
        // null.
        if (value == null) {
            this.saveDate = "";
        }
        else {
            DateFormat format = new CustomDateTimeFormatter();
            try {
                // The round trip through Date rewrites any accepted input into the formatter's own
                // output form.
                Date date = format.parse(value);
                LOG.info(date.toString());
                value = format.format(date);
                this.saveDate = value;
            }
            catch (ParseException e) {
                // A value that cannot be parsed clears the date to null, and getText then returns
                // null.
                this.saveDate = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getElmName() {
        return this.name;
    }

    @Override
	public boolean hasText() {
		return true;
	}

	@Override
	public String getText() {
		return saveDate;
	}

    @Override
    public Stack<IElementXmlParams> getChildrenList() {
        return null;
    }

}
