/*
 * Models the SavedBy element, which carries the saving software's name and version as attributes
 * and has no text or children.
 */
package com.prividex.virtualdevice.file.model;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.Stack;

public final class SavedBy implements IElementXmlParams {
	

	protected String swName;

	protected String swVersion;

	protected Stack<String[]> attrStack;
	
	protected String name  = "SavedBy";

	@Override
	public Stack<String[]> getAttrStack() {
		if (attrStack == null) {
			attrStack = new Stack<>();
		}
		
		// Each attribute is added only when set, and SwVersion is pushed before SwName, so SwName
		// ends up on top of the stack.
		if(swVersion!=null) {
			attrStack.push(new String[]{"SwVersion",swVersion});
		}
		
		if(swName!=null) {
			attrStack.push(new String[]{"SwName",swName});
		}
		
		return attrStack;
	}

	/**
	 * @return the swName
	 */
	public String getSwName() {
		return swName;
	}

	/**
	 * @param value the swName to set
	 */
	public void setSwName(String value) {
		// Null is stored as an empty string, so once this setter has run the attribute is always
		// emitted, possibly empty.
		if(value==null) {
			this.swName = "";
		}
		else {
			this.swName = value;
		}
	}

	/**
	 * @return the swVersion
	 */
	public String getSwVersion() {
		return swVersion;
	}

	/**
	 * @param value the swVersion to set
	 */
	public void setSwVersion(String value) {
		if(value==null) {
			this.swVersion = "";
		}
		else {
			this.swVersion = value;
		}
	}

    @Override
    public String getElmName() {
        return this.name;
    }

    @Override
	public Stack<IElementXmlParams> getChildrenList() {
		return null;
	}

	@Override
	public boolean hasText() {
		return false;
	}

	@Override
	public String getText() {
		return null;
	}
}
