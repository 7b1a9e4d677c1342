/*
 * Models one MbusBlock: an optional block Number and an ordered list of MbusRecord entries.
 * MbusBlockFactory sets the number while parsing. Through IElementXmlParams the block reports its
 * name, the Number attribute and its records as children to the generic writer.
 */
package com.prividex.install.protocol.model;

import com.prividex.xmlfile.api.IElementXmlParams;
import com.prividex.xmlfile.common.elements.MbusRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class MbusBlock implements IElementXmlParams, MbusRecord.MbusRecordParent {
	protected List<MbusRecord> mbusRecord;
	protected String name = IProtocolElementNames.MBUS_BLOCK;
	private Stack<IElementXmlParams> childrenStack;
	private Stack<String[]> attrStack;
	/**
	 * Kept as an Integer so that null marks an absent Number attribute; setNumber boxes its int
	 * argument.
	 */
	private Integer number;

	public void addMbusRecord(MbusRecord record) {
		if (this.mbusRecord == null)
			this.mbusRecord = new ArrayList<MbusRecord>();
		this.mbusRecord.add(record);
	}
	
	public List<MbusRecord> getMbusRecord()
	{
		if (this.mbusRecord == null)
			this.mbusRecord = new ArrayList<MbusRecord>();
		return mbusRecord;
	}

	public Integer getNumber() {
		return this.number;
	}

	public void setNumber(int value) {
		this.number = value;
	}

	public String getElmName() {
		return this.name;
	}

	public Stack<String[]> getAttrStack() {
		if (this.attrStack == null)
			this.attrStack = new Stack<String[]>();
		if (this.number != null)
			this.attrStack.push(new String[] { "Number", Integer.toString(number)});
		return this.attrStack;
	}

	public Stack<IElementXmlParams> getChildrenList() {
		if (this.childrenStack == null)
			this.childrenStack = new Stack<IElementXmlParams>();
		if (getMbusRecord() != null) {
			// Reverse-index pushes leave the first record on top, so popping returns the records
			// in the order they were added.
			for (int i = getMbusRecord().size(); i-- > 0;) {
				this.childrenStack.push(getMbusRecord().get(i));
			}
		}
		return this.childrenStack;
	}

	public boolean hasText() {
		return false;
	}

	public String getText() {
		return null;
	}

}
