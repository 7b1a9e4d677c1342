/*
 * Models one FrameSet: an optional ApplicationReset integer and an ordered list of MbusBlock
 * frames. FrameSetFactory fills it while parsing. Its IElementXmlParams methods hand the attribute
 * and children back to the generic writer, so a parsed value is written under the same attribute
 * name.
 */
package com.prividex.install.protocol.model;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class FrameSet implements IElementXmlParams {
	/**
	 * Attribute name used by getAttrStack; FrameSetFactory reads the same literal.
	 */
	public static final String APPLICATION_RESET = "ApplicationReset";
	protected List<MbusBlock> frames;
	protected Integer applicationReset;
	protected String name = IProtocolElementNames.FRAME_SET;
	private Stack<IElementXmlParams> childrenStack;
	private Stack<String[]> attrStack;

	public void addFrame(MbusBlock block) {
		if (this.frames == null) {
			this.frames = new ArrayList<MbusBlock>();		
		}
		this.frames.add(block);
	}
	
	public List<MbusBlock> getFrames()
	{
		if (this.frames == null)
			this.frames = new ArrayList<MbusBlock>();
		return frames;
	}

	public String getElmName() {
		return this.name;
	}

	public Stack<String[]> getAttrStack() {
		if (this.attrStack == null)
			this.attrStack = new Stack<String[]>();
		if (this.applicationReset != null)
			this.attrStack.push(new String[]{APPLICATION_RESET, this.applicationReset.toString()});
		return attrStack;
	}

	public Stack<IElementXmlParams> getChildrenList() {
		if (childrenStack == null)
			childrenStack = new Stack<IElementXmlParams>();
		if (getFrames() != null) {
			// Walks indices from size-1 down to 0: frames [A, B, C] push C, B, A, leaving A on top
			// so popping restores list order.
			for (int i = getFrames().size(); i-- > 0;) {
				childrenStack.push(getFrames().get(i));
			}
		}
		return childrenStack;
	}

	/**
	 * Gets the value of the applicationReset property.
	 * 
	 * @return possible object is {@link Integer}
	 * 
	 */
	public Integer getApplicationReset() {
		return this.applicationReset;
	}

	/**
	 * Sets the value of the applicationReset property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer}
	 * 
	 */
	public void setApplicationReset(Integer value) {
		this.applicationReset = value;
	}

	public boolean hasText() {
		return false;
	}

	public String getText() {
		return null;
	}

}
