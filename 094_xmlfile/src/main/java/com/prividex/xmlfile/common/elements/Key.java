/*
 * Models the Key XML element. Its identity fields are optional and each becomes an attribute only
 * when set. getAttrStack pushes one name and value pair for each field that is not null.
 * fromMbusKey and toMbusKey convert between this model and the decoder's key type. Getters report
 * 0 for unset integer fields, so the conversions never see null numbers. The element has no
 * children and no text.
 */
package com.prividex.xmlfile.common.elements;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.xmlfile.api.IElementXmlParams;

import java.util.Stack;

/**
 * Model of Key XML element.
 *
 */
public final class Key implements IElementXmlParams {

    // region Properties----------------------------------------------------------
    protected String accessKey;
    protected String keyName;
    protected Integer subunit;
    protected Integer tariff;
    protected Integer storage;
    protected Integer function;
    protected Origin origin;
    /**
     * Fixed element name taken from ICommonElementNames.KEY.
     */
    protected String elmName = ICommonElementNames.KEY;
    /**
     * Created on first use and kept in the field. Each getAttrStack call pushes onto it without
     * clearing it.
     */
    protected Stack<String[]> attrStack;
    // endregion Properties-------------------------------------------------------

    // region Getters/Setters ---------------------------------------------------
    @Override
    public Stack<String[]> getAttrStack() {
        if (attrStack == null) {
            attrStack = new Stack<String[]>();
        }

        // Pairs are pushed from Origin up to AccessKey, so AccessKey ends on top of the stack. The
        // checks read the raw fields, not the getters, so an unset field produces no attribute.
        if (this.origin != null) {
            attrStack.push(new String[]{"Origin", origin.value()});
        }

        if (this.function != null) {
            attrStack.push(new String[]{"Function", Integer.toString(function.intValue())});
        }

        if (this.storage != null) {
            attrStack.push(new String[]{"Storage", Integer.toString(storage.intValue())});
        }

        if (this.tariff != null) {
            attrStack.push(new String[]{"Tariff", Integer.toString(tariff.intValue())});
        }

        if (this.subunit != null) {
            attrStack.push(new String[]{"Subunit", Integer.toString(subunit.intValue())});
        }

        if (this.keyName != null) {
            attrStack.push(new String[]{"Name", keyName});
        }

        if (this.accessKey != null) {
            attrStack.push(new String[]{"AccessKey", accessKey});
        }

        return attrStack;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String value) {
        // Null becomes an empty string. Once this setter has been called, getAttrStack always
        // emits an AccessKey attribute, possibly an empty one.
        if (value == null) {
            accessKey = "";
        } else {
            accessKey = value;
        }
    }

    @Override
    public String getElmName() {
        return elmName;
    }

    public String getKeyName() {
        return keyName;
    }

    /**
     * Null is stored as an empty string, so a Name attribute is still emitted.
     */
    public void setKeyName(String value) {
        if (value == null) {
            keyName = "";
        } else {
            keyName = value;
        }
    }

    public Integer getSubunit() {
        // Reports 0 when unset, but the field stays null, so no Subunit attribute is written. The
        // tariff, storage and function getters below follow the same rule.
        if (subunit == null) {
            return new Integer(0);
        } else {
            return subunit;
        }
    }

    public void setSubunit(Integer value) {
        subunit = value;
    }

    public Integer getTariff() {
        if (tariff == null) {
            return new Integer(0);
        } else {
            return tariff;
        }
    }

    public void setTariff(Integer value) {
        tariff = value;
    }

    public Integer getStorage() {
        if (storage == null) {
            return new Integer(0);
        } else {
            return storage;
        }
    }

    public void setStorage(Integer value) {
        storage = value;
    }

    public Integer getFunction() {
        if (function == null) {
            return new Integer(0);
        } else {
            return function;
        }
    }

    public void setFunction(Integer value) {
        function = value;
    }

    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(Origin value) {
        origin = value;
    }

    public static Key fromMbusKey(IMbusKey source) {
        // Builds the access key from the getters after the fields are set. For example, name "VOL"
        // with subunit 0, tariff 1, storage 2 and function 0 gives "VOL-0-1-2-0". A null name is
        // stored as "", so that key would start with "-". Storage is narrowed to int by the cast.
        Key key = new Key();
        key.setKeyName(source.getName());
        key.setSubunit(source.getSubunit());
        key.setTariff(source.getTariff());
        key.setStorage((int) source.getStorage());
        key.setFunction(source.getFunction());
        key.setAccessKey(
                key.getKeyName() + "-" + key.getSubunit() + "-" + key.getTariff() + "-" + key.getStorage() + "-"
                        + key.getFunction());
        return key;
    }

    public static MbusKey toMbusKey(Key source) {
        // Unset numeric fields arrive here as 0 through the getters. Subunit is narrowed to short
        // and storage widened to long to fit the decoder key's constructor. The key name is passed
        // as stored and may be null if it was never set.
        short subunit = source.getSubunit().shortValue();
        int tariff = source.getTariff();
        long storage = source.getStorage().longValue();
        int function = source.getFunction();
        MbusKey mbusKey = new MbusKey(source.getKeyName(), subunit, tariff, storage,
                function);
        return mbusKey;
    }

    @Override
    public Stack<IElementXmlParams> getChildrenList() {
        // Key is a leaf element, so it has no children, only attributes.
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
    // endregion Getters/Setters-------------------------------------------------
}
