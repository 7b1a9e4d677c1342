/*
 * Models the MbusRecord XML element, which carries a Key child, a Value child and optional frame
 * attributes, and converts it to and from the decoder's record. fromOriginalMBus fills only the
 * value and the key; raw, frame count, index and raw VIB bytes stay unset. toOriginalMbus rebuilds
 * a decoder record and picks its constructor by whether raw VIB bytes are present. getAttrStack
 * and getChildrenList push onto stacks created lazily and kept in fields.
 */
package com.prividex.xmlfile.common.elements;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.RawVibProvider;
import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.Stack;

/**
 * Model of MbusRecord XML element.<br>
 *
 */
public final class MbusRecord implements IElementXmlParams, RawVibProvider {

    // region Properties----------------------------------------------------------
    protected Key key;
    protected Value value;
    protected Integer frameCount;
    protected Integer indexInFrame;
    protected String raw;
    protected String elmName = ICommonElementNames.MBUS_RECORD;
    protected Stack<IElementXmlParams> childrenStack;
    /**
     * Not written as an XML attribute. It is read only through getRawVib, which toOriginalMbus
     * also uses.
     */
    private byte[] rawVib;
    protected Stack<String[]> attrStack;
    // endregion Properties-------------------------------------------------------

    // region Getters/Setters-----------------------------------------------------
    public Key getKey() {
        return key;
    }

    public void setKey(Key value) {
        key = value;
    }

    public Value getValue() {
        return value;
    }

    /**
     * Null is replaced by a Value with empty text. This means a Value child is still emitted and
     * toOriginalMbus always finds a Value.
     */
    public void setValue(Value value) {
        if (value == null) {
            this.value = new Value();
            this.value.setValue("");
        } else {
            this.value = value;
        }
    }

    public Integer getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(Integer value) {
        frameCount = value;
    }

    public String getRaw() {
        return raw;
    }

    /**
     * Null is stored as an empty string, so a Raw attribute is still produced.
     */
    public void setRaw(String value) {
        if (value == null) {
            raw = "";
        } else {
            raw = value;
        }
    }

    public Integer getIndexInFrame() {
        return indexInFrame;
    }

    public void setIndexInFrame(Integer value) {
        indexInFrame = value;
    }

    // endregion Getters/Setters--------------------------------------------------

    // region Methods-------------------------------------------------------------
    @Override
    public Stack<String[]> getAttrStack() {
        if (attrStack == null) {
            attrStack = new Stack<String[]>();
        }

        // The stack is not cleared between calls. FrameCount is pushed last and ends on top.
        if (this.getRaw() != null) {
            attrStack.push(new String[]{"Raw", raw});
        }

        if (this.getIndexInFrame() != null) {
            attrStack.push(new String[]{"IndexInFrame", Integer.toString(indexInFrame.intValue())});
        }

        if (this.getFrameCount() != null) {
            attrStack.push(new String[]{"FrameCount", Integer.toString(frameCount.intValue())});
        }

        return attrStack;
    }

    public static MbusRecord fromOriginalMBus(IMbusRecord source) {
        MbusRecord modelMbusRecord = new MbusRecord();

        // Transform value unit
        String stringPhysicalUnit = source.getUnit();
        // Rewrites only units of exactly two characters ending in "C" to "°C". A one-character "C"
        // or a longer unit passes unchanged. The source unit must not be null.
        if (stringPhysicalUnit.length() == 2 && stringPhysicalUnit.endsWith("C")) {
            stringPhysicalUnit = "°C";
        }

        Value value = new Value();
        value.setValue(source.getValueAsString());
        value.setPhysicalUnit(stringPhysicalUnit);
        modelMbusRecord.setValue(value);

        Key key = Key.fromMbusKey(source.getKey());
        modelMbusRecord.setKey(key);

        return modelMbusRecord;
    }

    public static com.prividex.mbuscodec.decoding.MbusRecord toOriginalMbus(MbusRecord source) {
        com.prividex.mbuscodec.decoding.MbusRecord result = null;
        Value value = source.getValue();
        // Requires both key and value to be set, because both are dereferenced here.
        MbusKey key = Key.toMbusKey(source.getKey());
        // When raw VIB bytes were attached, they are passed to the decoder record. Otherwise the
        // three-argument constructor is used.
        if (source.getRawVib() != null) {
            result = new com.prividex.mbuscodec.decoding.MbusRecord(key, value.getValue(), value.getPhysicalUnit(), source.getRawVib());
        } else {
            result = new com.prividex.mbuscodec.decoding.MbusRecord(key, value.getValue(), value.getPhysicalUnit());
        }
        return result;
    }

    @Override
    public String getElmName() {
        return elmName;
    }

    @Override
    public Stack<IElementXmlParams> getChildrenList() {
        // Value is pushed before Key, so Key ends on top of the stack. Unset children are skipped.
        if (childrenStack == null) {
            childrenStack = new Stack<IElementXmlParams>();
        }

        if (value != null) {
            childrenStack.push(value);
        }
        if (key != null) {
            childrenStack.push(key);
        }
        return childrenStack;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#hasText()
     */
    @Override
    public boolean hasText() {
        // A record's content is carried only by its Key and Value children.
        return false;
    }

    /**
     * @see com.prividex.xmlfile.api.IElementXmlParams#getText()
     */
    @Override
    public String getText() {
        return null;
    }
    // endregion Methods----------------------------------------------------------

    @Override
    public byte[] getRawVib() {
        // Returns the stored array itself, as held in the field.
        return rawVib;
    }

    public void setRawVib(byte[] rawVib) {
        this.rawVib = rawVib;
    }

    // region Inner class interfaces----------------------------------------------
    public interface MbusRecordParent {
        void addMbusRecord(MbusRecord e);
    }
}
