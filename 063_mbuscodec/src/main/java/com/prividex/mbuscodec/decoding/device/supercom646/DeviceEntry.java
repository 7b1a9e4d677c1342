/*
 * Decodes one device-list entry from a byte array into typed fields and encodes it back into the
 * same layout. The byte[] constructor reads a fixed 20-byte header and then any number of 4-byte
 * repeater addresses, and code() writes that layout back using the same codecs and widths. The
 * copy constructor, clone() and the hex string round trip (getValueAsString,
 * createFromStringValue) all run through code() and the byte[] constructor, so each copy is
 * decoded afresh and gets its own repeater list. equals() and hashCode() look only at header
 * fields; the repeater addresses and the reserved byte take no part.
 */
package com.prividex.mbuscodec.decoding.device.supercom646;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.StringValueProvider;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object representing one device entry in Supercom646 device list.
 *
 */
public class DeviceEntry implements StringValueProvider, Cloneable {

    private static final Logger LOG = LoggerFactory
            .getLogger(DeviceEntry.class);

    /**
     * Each instance holds its own codec objects. The constructor and code() use the same codec and
     * byte width for each field, which keeps decoding and encoding lined up field by field.
     */
    CodecA codecA = new CodecA();

    CodecG codecG = new CodecG();

    CodecC codecC = new CodecC();

    CodecManufacturer codecMfg = new CodecManufacturer();

    private Long identificationNumber;
    private String manufacturerId;
    private Integer deviceType;
    private Integer version;
    private Long radioAddress;
    private Integer radioDeviceType;
    private Integer options;
    private Integer maxFrame;
    private Integer applicationReset;
    private MbusDate lastRead;
    private Integer readingAttempt;
    /**
     * Starts at 0xFF, but the byte[] constructor, which every constructor reaches, replaces it
     * with byte 19 of the data.
     */
    private Integer reserved = 0xFF;
    /**
     * The initial capacity of 6 only sizes the backing array; the decoding loop adds as many
     * addresses as the data holds.
     */
    private List<Long> repeaterAddresses = new ArrayList<Long>(6);

    /**
     * <pre>
     * Offset  Bits    Type                Description
     * ------------------------------------------------------
     * 0       32      DWORD               identification number
     * 4       16      WORD                manufacturer id
     * 6       8       unsigned char       Device type
     * 7       8       unsigned char       version
     * 8       32      DWORD               radio address
     * 12      8       unsigned char       radio device type
     * 13      8       unsigned char       options
     * 14      8       unsigned char       max frame
     * 15      8       unsigned char       application reset
     * 16      16      DATE                last reading
     * 18      8       unsigned char       reading attempt
     * 19      8       unsigned char       reserved (0xFF)
     * 20      32      DWORD[]             repeater addresses
     * </pre>
     * 
     * @param data
     */
    public DeviceEntry(byte[] data) {
        // The data must hold at least the 20 header bytes, because every field here is extracted
        // at a fixed offset up to 19. codecA yields a digit string that is read as base 16, so a
        // decoded "12345678" becomes 0x12345678 (305419896), and code() turns it back into the
        // same eight digits with %08X.
        this.setIdentificationNumber(Long.parseLong(codecA.decode(ByteUtils.extract(data, 0, 4)), 16));
        // The manufacturer is kept as the string that codecMfg produces from the two bytes at
        // offset 4, and codecMfg.code writes it back in code().
        this.setManufacturerId(codecMfg.decode(ByteUtils.extract(data, 4, 2)));
        // Single-byte fields from offset 6 on are decoded as Long by codecC and narrowed with
        // intValue(); code() widens them again with longValue() and writes one byte each.
        this.setDeviceType(codecC.decode(ByteUtils.extract(data, 6, 1))
                .intValue());
        this.setVersion(codecC.decode(ByteUtils.extract(data, 7, 1))
                .intValue());
        // The radio address at offset 8 goes through the same digit-string and base-16 step as the
        // identification number.
        this.setRadioAddress(Long.parseLong(codecA.decode(ByteUtils.extract(data, 8, 4)), 16));
        this.setRadioDeviceType(codecC.decode(ByteUtils.extract(data, 12, 1))
                .intValue());
        this.setOptions(codecC.decode(ByteUtils.extract(data, 13, 1))
                .intValue());
        this.setMaxFrame(codecC.decode(ByteUtils.extract(data, 14, 1))
                .intValue());
        this.setApplicationReset(codecC.decode(ByteUtils.extract(data, 15, 1))
                .intValue());
        // The last reading is a two-byte date that codecG decodes from offsets 16 and 17.
        this.setLastRead(codecG
                .decode(ByteUtils.extract(data, 16, 2)));
        this.setReadingAttempt(codecC.decode(ByteUtils.extract(data, 18, 1))
                .intValue());
        // Overwrites the field's 0xFF default with whatever byte 19 holds, so a decoded entry
        // carries the byte it was built from.
        this.setReserved(codecC.decode(ByteUtils.extract(data, 19, 1))
                .intValue());
        // Everything after the 20-byte header is read as repeater addresses, one per 4 bytes. For
        // example, 28 bytes of data give two addresses, from offsets 20 and 24, while exactly 20
        // bytes leave the list empty.
        if (data.length > 20) {
            for (int pos = 20; pos < data.length; pos += 4) {
                repeaterAddresses.add(Long.parseLong(codecA.decode(ByteUtils.extract(data, pos, 4)), 16));
            }
        }
    }

    /**
     * Copy constructor.
     * 
     * @param other
     */
    public DeviceEntry(DeviceEntry other) {
        // Goes through code() and the byte[] constructor, so the copy is rebuilt from encoded
        // bytes and gets its own repeater list.
        this(other.code());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Uses the same encode-then-decode path as the copy constructor; super.clone() is not
        // called.
        return new DeviceEntry(this.code());
    }

    /**
     * Coder.
     * 
     * @return
     */
    public byte[] code() {
        // The length is the 20-byte header plus 4 bytes per repeater, so three repeaters give a
        // 32-byte array.
        byte[] ret = new byte[(20 + repeaterAddresses.size() * 4)];
        // %08X pads to eight upper-case hex digits, so 0x1234 becomes "00001234" before codecA
        // packs it into 4 bytes.
        System.arraycopy(
                codecA.code(String.format("%08X", this.getIdentificationNumber()), 4), 0,
                ret, 0, 4);
        System.arraycopy(codecMfg.code(this.getManufacturerId(), 2), 0, ret,
                4, 2);
        // The numeric getters are unboxed with longValue(), so a null field makes code() throw a
        // NullPointerException, and with it clone(), the copy constructor and getValueAsString().
        System.arraycopy(codecC.code(this.getDeviceType().longValue(), 1), 0,
                ret, 6, 1);
        System.arraycopy(codecC.code(this.getVersion().longValue(), 1), 0, ret,
                7, 1);
        System.arraycopy(
                codecA.code(String.format("%08X", this.getRadioAddress()), 4), 0,
                ret, 8, 4);
        System.arraycopy(
                codecC.code(this.getRadioDeviceType().longValue(), 1), 0, ret, 12,
                1);
        System.arraycopy(codecC.code(this.getOptions().longValue(), 1), 0, ret,
                13, 1);
        System.arraycopy(codecC.code(this.getMaxFrame().longValue(), 1), 0,
                ret, 14, 1);
        System.arraycopy(
                codecC.code(this.getApplicationReset().longValue(), 1), 0, ret,
                15, 1);
        System.arraycopy(codecG.code((this.getLastRead()), 2), 0, ret, 16, 2);
        System.arraycopy(
                codecC.code(this.getReadingAttempt().longValue(), 1), 0, ret, 18,
                1);
        // Writes the stored reserved value rather than a fixed 0xFF, so a decoded entry reproduces
        // its own byte 19.
        System.arraycopy(codecC.code(this.getReserved().longValue(), 1), 0,
                ret, 19, 1);
        // Repeaters follow in list order, 4 bytes each, starting right after the header, which
        // fills the array exactly as sized above.
        int pos = 20;
        for (Long address : this.getRepeaterAddresses()) {
            System.arraycopy(codecA.code(String.format("%08X", address.longValue()), 4), 0, ret, pos, 4);
            pos += 4;
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // super.toString() supplies the class name plus the hex of the overridden hashCode(). The
        // reserved byte is not shown, and the repeater list follows the reading attempt with no
        // separator between them.
        return super.toString() + " = "
                + String.format("%08X", this.getIdentificationNumber()) + ":"
                + this.getManufacturerId() + ":" + this.getDeviceType() + ":"
                + this.getVersion() + " | "
                + String.format("%08X", this.getRadioAddress()) + ":"
                + this.getRadioDeviceType() + ":" + this.getOptions() + ":"
                + this.getMaxFrame() + ":" + this.getApplicationReset()
                + " | " + this.getLastRead() + ":" + this.getReadingAttempt() + formatRepeaterList();
    }

    /**
     * Format list of repeater addresses
     * 
     * @return
     */
    private String formatRepeaterList() {
        // Each address is written as eight hex digits followed by a colon, so 1 and 0xAB give
        // "00000001:000000AB:"; an empty list gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (Long address : this.getRepeaterAddresses()) {
            buf.append(String.format("%08X", address.longValue()));
            buf.append(":");
        }
        return buf.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.prividex.mbuscodec.decoding.StringValueProvider#getValueAsString()
     */
    @Override
    public String getValueAsString() {
        // Gives the hex text of the whole encoded entry, header and repeaters;
        // createFromStringValue turns that text back into an entry.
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
        if (!(obj instanceof DeviceEntry)) {
            return false;
        }
        DeviceEntry other = (DeviceEntry) obj;
        // Compares every header field, including the last read date. The repeater addresses and
        // the reserved byte are not compared, so two entries that differ only there are equal.
        return (this.getIdentificationNumber().equals(
                other.getIdentificationNumber())
                && this.getManufacturerId().equals(
                        other.getManufacturerId())
                && this.getDeviceType().equals(other.getDeviceType())
                && this.getVersion().equals(other.getVersion())
                && this.getRadioAddress().equals(other.getRadioAddress())
                && this.getRadioDeviceType().equals(
                        other.getRadioDeviceType())
                && this.getOptions().equals(other.getOptions())
                && this.getMaxFrame().equals(other.getMaxFrame())
                && this.getApplicationReset().equals(
                        other.getApplicationReset())
                && this.getLastRead().equals(other.getLastRead()) && this
                .getReadingAttempt().equals(other.getReadingAttempt()));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Built only from fields compared in equals(). The last read date is left out.
        return Arrays.hashCode(new Object[] { this.getIdentificationNumber(),
                this.getManufacturerId(), this.getDeviceType(),
                this.getVersion(), this.getRadioAddress(),
                this.getRadioDeviceType(), this.getOptions(),
                this.getMaxFrame(), this.getApplicationReset(),
                this.getReadingAttempt() });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.prividex.mbuscodec.decoding.StringValueProvider#fromStringValue(java.lang.String)
     */
    @Override
    public Object fromStringValue(String string) {
        // Ignores this instance's state and returns a new entry decoded from the hex text.
        return createFromStringValue(string);
    }

    /**
     * Create a new instance from string value
     * @param string
     */
    public static DeviceEntry createFromStringValue(String string) {
        // The hex text is turned into bytes and passed to the byte[] constructor, so it must
        // describe at least the 20-byte header, plus whole 4-byte blocks for any repeaters.
        return new DeviceEntry(ByteUtils.fromHexString(string));
    }

    //Accessors-------------------------------------------------------------------------------------------


    /**
     * Accessor
     * @return
     */
    public Long getIdentificationNumber() {
        return identificationNumber;
    }

    /**
     * Accessor
     * @param identificationNumber
     */
    public void setIdentificationNumber(Long identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    /**
     * Accessor
     * @return
     */
    public String getManufacturerId() {
        return manufacturerId;
    }

    /**
     * Accessor
     * @param manufacturerId
     */
    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    /**
     * Accessor
     * @return
     */
    public Integer getDeviceType() {
        return deviceType;
    }

    /**
     * Accessor
     * @param deviceType
     */
    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Accessor
     * @return
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * Accessor
     * @param version
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Accessor
     * @return
     */
    public Long getRadioAddress() {
        return radioAddress;
    }

    /**
     * Accessor
     * @param radioAddress
     */
    public void setRadioAddress(Long radioAddress) {
        this.radioAddress = radioAddress;
    }

    /**
     * Accessor
     * @return
     */
    public Integer getRadioDeviceType() {
        return radioDeviceType;
    }

    /**
     * Accessor
     * @param radioDeviceType
     */
    public void setRadioDeviceType(Integer radioDeviceType) {
        this.radioDeviceType = radioDeviceType;
    }

    /**
     * Accessor
     * @return
     */
    public Integer getOptions() {
        return options;
    }

    /**
     * Accessor
     * @param options
     */
    public void setOptions(Integer options) {
        this.options = options;
    }

    /**
     * Accessor
     * @return
     */
    public Integer getMaxFrame() {
        return maxFrame;
    }

    /**
     * Accessor
     * @param maxFrame
     */
    public void setMaxFrame(Integer maxFrame) {
        this.maxFrame = maxFrame;
    }

    /**
     * Accessor
     * @return
     */
    public Integer getApplicationReset() {
        return applicationReset;
    }

    /**
     * Accessor
     * @param applicationReset
     */
    public void setApplicationReset(Integer applicationReset) {
        this.applicationReset = applicationReset;
    }

    /**
     * Accessor
     * @return
     */
    public MbusDate getLastRead() {
        return lastRead;
    }

    /**
     * Accessor
     * @param lastRead
     */
    public void setLastRead(MbusDate lastRead) {
        this.lastRead = lastRead;
    }

    /**
     * Accessor
     * @return
     */
    public Integer getReadingAttempt() {
        return readingAttempt;
    }

    /**
     * Accessor
     * @param readingAttempt
     */
    public void setReadingAttempt(Integer readingAttempt) {
        this.readingAttempt = readingAttempt;
    }

    /**
     * Accessor
     * @return
     */
    public List<Long> getRepeaterAddresses() {
        // Returns the live list, so adding or removing addresses changes what code() writes and
        // how long its array is.
        return repeaterAddresses;
    }

    /**
     * Accessor
     * @param repeaterAddresses
     */
    public void setRepeaterAddresses(List<Long> repeaterAddresses) {
        // Stores the given list itself, not a copy, so later changes to that list show up in this
        // entry and in code().
        this.repeaterAddresses = repeaterAddresses;
    }

    /**
     * Accessor
     * @return
     */
    protected Integer getReserved() {
        // Protected, so only subclasses and classes in this package can read or change the byte
        // written at offset 19.
        return reserved;
    }

    /**
     * Accessor
     * @param reserved
     */
    protected void setReserved(Integer reserved) {
        this.reserved = reserved;
    }
}
