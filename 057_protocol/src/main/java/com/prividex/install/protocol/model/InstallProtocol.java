package com.prividex.install.protocol.model;

import com.prividex.xmlfile.api.IElementXmlParams;
import com.prividex.xmlfile.common.elements.Properties;
import com.prividex.xmlfile.common.elements.SaveDate;
import com.prividex.xmlfile.common.elements.SavedBy;

import java.util.Date;
import java.util.Stack;

/**
 * Root of the install protocol model: a FileVersion attribute and optional Device, Properties,
 * SaveDate and SavedBy children.
 */
public final class InstallProtocol implements IElementXmlParams, Properties.PropertiesParent, SavedBy.SavedByParent, SaveDate.SaveDateParent {
	private Stack<String[]> attrStack;
	private Stack<IElementXmlParams> childrenStack;
	/**
	 * Starts as "" and setVersion maps null to "", so FileVersion is always written, even when it
	 * is empty.
	 */
	protected String version = "";

	protected Device device;
	protected SaveDate saveDate;
	protected SavedBy soft;
	protected Properties props;

	/**
	 * Gets the value of the device property.
	 * 
	 * @return possible object is {@link Device }
	 * 
	 */
	public Device getDevice() {
		return this.device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String value) {
		if ( value == null ) {
			this.version = "";
		} else {
			this.version = value;
		}
	}

	/**
	 * Gets the value of the savedBy property.
	 * 
	 * @return possible object is {@link SavedBy }
	 * 
	 */
	synchronized public SavedBy getSavedBy() {
		// Calling the getter creates an empty SavedBy, which then appears as a child on output.
		if (soft == null) {
			soft = new SavedBy();
		}
		return soft;
	}
	/**
	 * Sets the value of the savedBy property.
	 * 
	 * @param value
	 *            allowed object is {@link SavedBy }
	 * 
	 */
	synchronized public void setSavedBy(SavedBy value) {
		this.soft = value;
	}

	/**
	 * Gets the value of the date property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	synchronized public Date getSaveDate() {
		if (this.saveDate != null) {
			return this.saveDate.getSaveDate();
		} else {
			return null;
		}
	}
	/**
	 * Sets the value of the date property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	synchronized public void setSaveDate(Date value) {
		// The SaveDate holder is created on first set and kept afterwards; the Date and String
		// setters share it.
		if (this.saveDate == null) {
			this.saveDate = new SaveDate();
		}
		this.saveDate.setSaveDate(value);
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

	public String getElmName() {
		return IProtocolElementNames.INSTALL_PROTOCOL;
	}

	public Stack<String[]> getAttrStack() {
		if (this.attrStack == null) 
			this.attrStack = new Stack<String[]>();
		if (this.version != null)
			attrStack.push(new String[]{"FileVersion", this.version});
		return this.attrStack;
	}

	public Stack<IElementXmlParams> getChildrenList() {
		if (this.childrenStack == null)
			this.childrenStack = new Stack<IElementXmlParams>();
		// Push order is Device, Properties, SaveDate, SavedBy, so popping yields them in reverse.
		// SaveDate is included only when it holds a date, not just when the holder exists.
		if (this.device != null)
			this.childrenStack.add(this.device);
		if (this.props != null)
			((Stack) this.childrenStack).add(this.props);
		if (this.getSaveDate() != null)
			((Stack) this.childrenStack).push(this.saveDate);
		if (this.soft != null)
			((Stack) this.childrenStack).add(this.soft);
		return this.childrenStack;
	}

	public String getSaveDateStr() {
		if (this.saveDate != null) {
			return this.saveDate.getSaveDateStr();
		} else {
			return null;
		}
	}
	
	public void setSaveDate(String value) {
		if (this.saveDate == null) {
			this.saveDate = new SaveDate();
		}
		this.saveDate.setSaveDate(value);
	}

	public boolean hasText() {
		return false;
	}

	public String getText() {
		return null;
	}

	@Override
	public String toString() {
		return this.getClass().toString();
	}	
}
