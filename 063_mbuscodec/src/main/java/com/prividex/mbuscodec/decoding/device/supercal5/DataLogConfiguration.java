package com.prividex.mbuscodec.decoding.device.supercal5;

import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.decoding.StringValueProvider;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data log configuration for Supercal 5 device.
 * 
 * 
 */
public class DataLogConfiguration implements StringValueProvider, Cloneable {

    /**
     * Only setter calls are logged; the values are given at debug level.
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(DataLogConfiguration.class);

    /**
     * Codecs are per instance and are reused by both decoding and code().
     */
    CodecF codecF = new CodecF();

    CodecC codecC = new CodecC();

    /**
     * All fields are boxed, so code(), equals() and toString() throw NullPointerException if any
     * field is still null.
     */
    private MbusDateTime nextStorage;
    private Long storageNumber;
    private Long storageCount;
    private Long storagePeriodUnit;
    private Long storagePeriodValue;
    private Long selectedValues;

    /**
     * Data log configuration. 12 Byte, size of one entry of Supercal 5
     * configuration response.
     * 
     * @param data
     */
    public DataLogConfiguration(byte[] data) {
        // Layout: 0-3 next storage (codec F), 4-5 storage number, 6-7 storage count, 8 period
        // unit, 9 period value, 10-11 selected values. It is read from at least 12 bytes. The
        // codec C fields are decoded from the byte count shown here.
        this.setNextStorage(codecF
                .decode(ByteUtils.extract(data, 0, 4)));
        this.setStorageNumber(codecC.decode(ByteUtils.extract(data, 4, 2)));
        this.setStorageCount(codecC.decode(ByteUtils.extract(data, 6, 2)));
        this.setStoragePeriodUnit(codecC.decode(ByteUtils.extract(data, 8, 1)));
        this.setStoragePeriodValue(codecC
                .decode(ByteUtils.extract(data, 9, 1)));
        // The call goes through the setter, so a negative decoded value throws here, and no
        // instance is built.
        this.setSelectedValues(codecC.decode(ByteUtils.extract(data, 10, 2)));
    }

    /**
     * Copy constructor
     * 
     * @param source
     */
    public DataLogConfiguration(DataLogConfiguration source) {
        // The copy is made through the byte form. It holds only what code() writes, and it shares
        // no objects with the source.
        this(source.code());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A fresh decode of code() is used instead of super.clone(), so the clone gets its own
        // codecs and field objects.
        return new DataLogConfiguration(this.code());
    }

    /**
     * Encodes this configuration into its 12 byte form.
     * 
     * @return
     */
    public byte[] code() {
        // The result is always 12 bytes, which matches the layout read by the constructor.
        byte[] ret = new byte[12];
        System.arraycopy(codecF.code(this.getNextStorage(), 4), 0, ret, 0, 4);
        System.arraycopy(codecC.code(this.getStorageNumber(), 2), 0, ret, 4, 2);
        System.arraycopy(codecC.code(this.getStorageCount(), 2), 0, ret, 6, 2);
        // The unit and the value are coded with width 2, but only the first byte of each result is
        // copied into the single-byte slots at 8 and 9.
        System.arraycopy(codecC.code(this.getStoragePeriodUnit(), 2), 0, ret, 8, 1);
        System.arraycopy(codecC.code(this.getStoragePeriodValue(), 2), 0, ret, 9, 1);
        System.arraycopy(codecC.code(this.getSelectedValues(), 2), 0, ret, 10, 2);
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return super.toString() + " = " + this.getNextStorage().toString()
                + " | " + this.getStorageNumber() + " | "
                + this.getStorageCount() + " | " + this.getStoragePeriodUnit()
                + " | " + this.getStoragePeriodValue() + " | " + this.getSelectedValues();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.prividex.mbuscodec.decoding.StringValueProvider#getValueAsString()
     */
    @Override
    public String getValueAsString() {
        // The hex form of the 12 coded bytes. createFromStringValue() reads this form back.
        return ByteUtils.toHexString(this.code());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataLogConfiguration)) {
            return false;
        }
        DataLogConfiguration other = (DataLogConfiguration) obj;
        // All six fields are compared with equals(). A null field on this side throws instead of
        // returning false.
        return (this.getNextStorage().equals(other.getNextStorage())
                && this.getStorageNumber().equals(other.getStorageNumber())
                && this.getStorageCount().equals(other.getStorageCount())
                && this.getStoragePeriodUnit().equals(other.getStoragePeriodUnit())
                && this.getStoragePeriodValue().equals(other.getStoragePeriodValue())
                && this.getSelectedValues().equals(other.getSelectedValues()));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.prividex.mbuscodec.decoding.StringValueProvider#fromStringValue(java
     * .lang.String)
     */
    @Override
    public Object fromStringValue(String string) {
        return createFromStringValue(string);
    }

    /**
     * Create a new instance from string value.
     * 
     * @param string
     * @return
     */
    public static DataLogConfiguration createFromStringValue(String string) {
        // The string must be hex for at least 12 bytes. Any extra bytes are ignored.
        DataLogConfiguration ret = new DataLogConfiguration(
                ByteUtils.fromHexString(string));
        return ret;
    }

    // Accessors-------------------------------------------------------------------------------------------

    /**
     * Accessor
     * 
     * @return the time of next storage
     */
    public MbusDateTime getNextStorage() {
        return nextStorage;
    }

    /**
     * Accessor
     * 
     * @param nextStorage
     *            the time of next storage
     */
    public void setNextStorage(MbusDateTime nextStorage) {
        this.nextStorage = nextStorage;
    }

    /**
     * Accessor
     * 
     * @return the storage number. See also {@link #getStoragePeriodUnit()}.
     */
    public Long getStorageNumber() {
        return storageNumber;
    }

    /**
     * Accessor
     * 
     * @param storageNumber
     *            the storage number. See also
     *            {@link #setStoragePeriodUnit(Long)}.
     */
    public void setStorageNumber(Long storageNumber) {
        LOG.debug("setStorageNumber : " + storageNumber);
        this.storageNumber = storageNumber;
    }

    /**
     * Accessor
     * 
     * @return the number of storage. Depends on {@link #getStorageNumber()}.
     */
    public Long getStorageCount() {
        return storageCount;
    }

    /**
     * Accessor
     * 
     * @param storageCount
     *            the number of storage. Depends on
     *            {@link #setStorageNumber(Long)}.
     */
    public void setStorageCount(Long storageCount) {
        LOG.debug("setStorageCount : " + storageCount);
        this.storageCount = storageCount;
    }

    /**
     * Accessor
     * 
     * @return the storage period unit.
     */
    public Long getStoragePeriodUnit() {
        return storagePeriodUnit;
    }

    /**
     * Accessor
     * 
     * @param storagePeriodUnit
     *            the storage period unit.
     */
    public void setStoragePeriodUnit(Long storagePeriodUnit) {
        LOG.debug("setStoragePeriodUnit : " + storagePeriodUnit);
        this.storagePeriodUnit = storagePeriodUnit;
    }

    /**
     * Accessor
     * 
     * @return the storage period value. Depending on
     *         {@link #getStoragePeriodUnit()}
     */
    public Long getStoragePeriodValue() {
        return storagePeriodValue;
    }

    /**
     * Accessor
     * 
     * @param storagePeriodValue
     *            the storage period value. Depending on
     *            {@link #setStoragePeriodUnit(Long)}.
     */
    public void setStoragePeriodValue(Long storagePeriodValue) {
        LOG.debug("setStoragePeriodValue : " + storagePeriodValue);
        this.storagePeriodValue = storagePeriodValue;
    }

    /**
     * Accessor
     * 
     * @return Bit erlaubte datenpunkte
     */
    public Long getSelectedValues() {
        return selectedValues;
    }

    /**
     * Accessor
     * 
     * @param selectedValues
     *            Bit erlaubte datenpunkte
     */
    public void setSelectedValues(Long selectedValues) {
        LOG.debug("setSelectedValues : " + selectedValues);
        // A null value fails here on unboxing, so selectedValues can never be set to null through
        // this setter.
        if (selectedValues < 0) {
            throw new IllegalArgumentException("Invalid selected value : "
                    + selectedValues);
        }
        this.selectedValues = selectedValues;
    }
}
