/*
 * Models the root of the file: an optional Version attribute, optional SavedBy and SaveDate
 * children, and a list of FrameSets. The factories fill it while parsing, and the writer walks it
 * through getAttrStack and getChildrenList. The save date can be set from a Date or from text, and
 * both paths go through a lazily created SaveDate.
 */
package com.prividex.virtualdevice.file.model;

import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Type for VirtualDevice
 */
public final class VirtualDevice implements IElementXmlParams {
	
	public static final String ATTR_VERSION = "Version";

	protected SavedBy savedBy;

	protected SaveDate saveDate;

	protected String version;

	protected List<FrameSet> frameSets;


    protected Stack<String[]> attrStack;

    protected Stack<IElementXmlParams> childrenStack;

	protected String name = "VirtualDevice";

    @Override
    public Stack<String[]> getAttrStack() {
        if (attrStack == null) {
            attrStack = new Stack<>();
        }

		if(version!=null) {
			attrStack.push(new String[]{ATTR_VERSION, version});
		}
        return attrStack;
    }

    @Override
    public String getElmName() {
        return name;
    }

    @Override
	public Stack<IElementXmlParams> getChildrenList() {
		if (childrenStack == null) {
			childrenStack = new Stack<IElementXmlParams>();
		}

        // Children are pushed in reverse of output order: frame sets last to first, then SaveDate,
        // then SavedBy. Popping therefore gives SavedBy, then SaveDate, then the frame sets in
        // list order.
        if (this.getFrameSets()!=null) {
            for (int i = this.getFrameSets().size(); i-- > 0;) {
                childrenStack.push(this.getFrameSets().get(i));
            }
        }

        // The check parses the stored date, so a SaveDate whose text does not parse is left out of
        // the children.
        if (this.getSaveDate()!=null) {
            childrenStack.push(saveDate);
        }

		if (savedBy != null) {
			childrenStack.push(savedBy);
		}

		
		return childrenStack;
	}

	public SavedBy getSavedBy() {
		return savedBy;
	}

	public void setSavedBy(SavedBy value) {
		savedBy = value;
	}

    public Date getSaveDate() {
        if (saveDate != null) {
            return saveDate.getSaveDate();
        }
        return null;
    }

    public String getSaveDateStr() {
        if (saveDate != null) {
            return saveDate.getSaveDateStr();
        }
        return null;
    }

    public void setSaveDate(Date value) {
        // The holder is created on first use, so either setter can be called on a new device.
        if (this.saveDate == null) {
            this.saveDate = new SaveDate();
        }
        this.saveDate.setSaveDate(value);
    }

	public void setSaveDate(String value) {
        if (this.saveDate == null) {
            this.saveDate = new SaveDate();
        }
        this.saveDate.setSaveDate(value);
	}

	public void addFrameSet (FrameSet frameSet) {
		if(frameSets == null) {
			frameSets = new ArrayList<>();
		}
		
		frameSets.add(frameSet);
	}

	public List<FrameSet> getFrameSets() {
		if(frameSets == null) {
			frameSets = new ArrayList<>();
		}
		return frameSets;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		// Null is stored as an empty string, so an empty Version attribute is still written.
		if (value == null) {
			version = "";
		}
		else {
			version = value;
		}
	}

	public String toString() {
        return this.getClass().toString();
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
