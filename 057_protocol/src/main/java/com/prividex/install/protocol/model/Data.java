/*
 * Holds the FrameSets of a Data element in the order they were added. It describes itself to the
 * generic XML writer through IElementXmlParams: a fixed element name, no attributes of its own, no
 * text, and the frame sets as children.
 */
package com.prividex.install.protocol.model;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class Data  implements IElementXmlParams {
	protected List<FrameSet> frameSets;
	protected String name = IProtocolElementNames.DATA;
	private Stack<IElementXmlParams> childrenStack;
	private Stack<String[]> attrStack;

	public void addFrameSet(FrameSet frameSet) {
		if (this.frameSets == null)
			this.frameSets = new ArrayList<FrameSet>();
		this.frameSets.add(frameSet);
	}
	
	public List<FrameSet> getFrameSets()
	{
		if (this.frameSets == null)
			this.frameSets = new ArrayList<FrameSet>();
		return frameSets;
	}

	public String getElmName() {
		return this.name;
	}

	public Stack<String[]> getAttrStack() {
		if (attrStack == null)
			attrStack = new Stack<String[]>();
		return attrStack;
	}

	public Stack<IElementXmlParams> getChildrenList() {
		if (childrenStack == null)
			childrenStack = new Stack<IElementXmlParams>();
		if (getFrameSets() != null) {
			// Pushing from the last index down leaves the first frame set on top, so popping
			// yields them in list order. An empty list pushes nothing.
			for (int i = getFrameSets().size(); i-- > 0;) {
				childrenStack.push(getFrameSets().get(i));
			}
		}
		return childrenStack;
	}

	public boolean hasText() {
		return false;
	}

	public String getText() {
		return null;
	}
}
