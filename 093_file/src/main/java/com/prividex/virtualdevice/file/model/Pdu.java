/*
 * Models one Pdu element as a frame number, emitted as the FrameNumber attribute, and a payload
 * kept as a hexadecimal string and emitted as element text. The byte and string accessors are two
 * views of that same stored string.
 */
package com.prividex.virtualdevice.file.model;

import com.google.common.io.BaseEncoding;
import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.Stack;

public final class Pdu implements IElementXmlParams {

    public static final String FRAME_NUMBER = "FrameNumber";

    protected String value;

	protected Integer frameNumber;

	protected Stack<String[]> attrStack;
	
	protected String name = "Pdu";
	

	@Override
	public Stack<String[]> getAttrStack() {
		if (attrStack == null) {
			attrStack = new Stack<>();
		}
		
		// frameNumber must be set first; a null number throws NullPointerException here.
		attrStack.push(new String[]{ FRAME_NUMBER, frameNumber.toString()});
		return attrStack;
	}

	/**
	 * @return the value
	 */
	public byte[] getValue() {
		// Decodes with Guava's uppercase base16 alphabet, so the stored text must be uppercase hex
		// of even length; "0AFF" gives {0x0A, 0xFF}.
		return BaseEncoding.base16().decode(value);
	}

    /**
     * @return the value
     */
    public String getStrValue() {
        return value;
    }

	/**
	 * @param value the value to set
	 */
	public void setValue(byte[] value) {
        if (value == null) {
            this.value = "";
        }
		else {
            // Each byte becomes two uppercase hex digits, so {0x0A, 0xFF} is stored as "0AFF".
            this.value = BaseEncoding.base16().upperCase().encode(value);
        }
	}

    /**
     * @param value the value to set
     */
    public void setStrValue(String value) {
        if (value == null) {
            this.value = "";
        }
        else {
            this.value = value;
        }
    }

	/**
	 * @return the frameNumber
	 */
	public Integer getFrameNumber() {
		return frameNumber;
	}

	/**
	 * @param frame the frameNumber to set
	 */
	public void setFrameNumber(Integer frame) {
		this.frameNumber = frame;
	}

    @Override
    public String getElmName() {
        return name;
    }

    @Override
	public Stack<IElementXmlParams> getChildrenList() {
		return null;
	}

	@Override
	public boolean hasText() {
		return true;
	}

	@Override
	public String getText() {
		return this.getStrValue();
	}
}
