package com.prividex.install.protocol.model;

import com.prividex.xmlfile.api.IElementXmlParams;
import com.prividex.xmlfile.common.elements.Properties;

import java.util.Stack;

/**
 * Model of the Device element: a Name attribute plus optional Data and Properties children.
 */
public final class Device implements IElementXmlParams, Properties.PropertiesParent {
	protected String devName;
	protected Properties props;
	protected Data data;
	protected Stack<String[]> attrStack;
	protected Stack<IElementXmlParams> childrenStack;
	protected String name = IProtocolElementNames.DEVICE;

	public String getElmName() {
		return this.name;
	}

	public Stack<String[]> getAttrStack() {
		if (this.attrStack == null) 
			this.attrStack = new Stack<String[]>();
		// Name is written whenever devName is set. After parsing it is never null, so an empty
		// Name attribute can be written.
		if (this.devName !=null)
			this.attrStack.push(new String[]{"Name", this.devName});
		return this.attrStack;
	}

	public Stack<IElementXmlParams> getChildrenList() {
		if (this.childrenStack == null)
			this.childrenStack = new Stack<IElementXmlParams>();
		// Data is pushed before Properties, so popping the stack yields Properties first.
		if (this.data != null)
			this.childrenStack.add(this.data);
		if (this.props != null)
			((Stack) this.childrenStack).add(this.props);
		return this.childrenStack;
	}

	public boolean hasText() {
		return false;
	}

	public String getText() {
		return null;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String value) {
		// Null is stored as "" so the getter never returns null once a value has been set.
		if (value == null) {
			this.devName = "";
		} else {
			this.devName = value;
		}
	}

	/**
	 * Gets the value of the props property.
	 * 
	 * @return possible object is {@link Properties }
	 * 
	 */
	public Properties getProperties() {
		if (this.props != null) {
			return this.props;
		} else {
			return null;
		}
	}

	/**
	 * Sets the value of the props property.
	 * 
	 * @param value
	 *            allowed object is {@link Properties }
	 * 
	 */
	public void setProperties(Properties value) {
		this.props = value;
	}

	/**
	 * Gets the value of the data property.
	 * 
	 * @return possible object is {@link Data }
	 * 
	 */
	public Data getData() {
		// Creates and keeps an empty Data on first access, so it will appear as a child on output.
		if (this.data == null) {
			this.data = new Data();
		}
		return this.data;
	}

	/**
	 * Sets the value of the data property.
	 * 
	 * @param value
	 *            allowed object is {@link Data }
	 * 
	 */
	public void setData(Data value) {
		this.data = value;
	}
	@Override
	public String toString() {
		return this.getClass().toString();
	}	
}
