/*
 * Models a FrameSet element as an ordered list of Pdu frames plus an optional ApplicationReset
 * number. It exposes its element name, attributes and children through IElementXmlParams so that a
 * generic writer can emit it. The frame list is created lazily on the first add or get.
 */
package com.prividex.virtualdevice.file.model;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class FrameSet implements IElementXmlParams {
	
	public static final String APPLICATION_RESET = "ApplicationReset";
	
	protected List<Pdu> frames;
	
	protected Integer applicationReset;

    protected String name = "FrameSet";

    private Stack<IElementXmlParams> childrenStack;
	
	private Stack<String[]> attrStack;

	/**
	 * @param frame
	 */
	public void addFrame(Pdu frame) {
		if (frames == null) {
			frames = new ArrayList<>();
		}
		
		frames.add(frame);
	}

	/**
	 * @return the frames
	 */
	public List<Pdu> getFrames() {
		if (frames == null) {
			frames = new ArrayList<>();
		}
		return frames;
	}

    @Override
    public String getElmName() {
        return name;
    }

    @Override
	public Stack<String[]> getAttrStack() {
		if (attrStack == null) {
			attrStack = new Stack<>();
		}
		
		// ApplicationReset becomes an attribute only when it is set; 3 gives the pair
		// ApplicationReset, "3".
		if (applicationReset != null) {
			attrStack.push(new String[]{ APPLICATION_RESET, applicationReset.toString()});
		}
		return attrStack;
	}

	@Override
	public Stack<IElementXmlParams> getChildrenList() {
		if (this.childrenStack == null) {
			this.childrenStack = new Stack<>();
		}

        if (this.getFrames()!=null) {
            // Frames are pushed last to first, so popping yields list order: frames a, b, c are
            // pushed as c, b, a and pop as a, b, c.
            for (int i = this.getFrames().size(); i-- > 0;) {
                this.childrenStack.push(this.getFrames().get(i));
            }
        }
		
		return this.childrenStack;
	}

	@Override
	public boolean hasText() {
		return false;
	}

	@Override
	public String getText() {
		return null;
	}

	/**
	 * @return the applicationReset
	 */
	public Integer getApplicationReset() {
		return applicationReset;
	}

	/**
	 * @param value the applicationReset to set
	 */
	public void setApplicationReset(Integer value) {
		this.applicationReset = value;
	}

}
