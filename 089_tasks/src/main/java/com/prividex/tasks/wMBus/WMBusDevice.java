/*
 * Holds the wireless M-Bus identity of one meter: manufacturer ID, radio address, version and
 * device type. From these it builds identification strings shaped like "WMBUS:<manId>:<8-digit
 * address>" or the same followed by ":<version>:<type>". The instance methods and the static
 * method that takes a record collection both feed one private builder. The static method sorts
 * decoded records by key origin into data-link, header and other slots, and fills gaps in the
 * header and other slots from the data-link slot. It then builds one string for each layer that is
 * present. A nested interface holds regular expressions for Supercom 587 article numbers and QR
 * codes.
 */
package com.prividex.tasks.wMBus;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.MBusAddressTarget;
import com.prividex.tasks.api.MBusDevice;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Arrays;
import java.util.Collection;

public class WMBusDevice implements MBusDevice, MBusAddressTarget {

    public static final String WMBUS_DEVICE_ID_STRING = "WMBUS";
    /**
     * Prefix shared by every identification string that the builder returns.
     */
    public static final String WMBUS_DEVICE_ID_STRING_TAG = WMBUS_DEVICE_ID_STRING + ":";

    /**
     * Only replaced by setManufacturerId when the new value has exactly three characters.
     */
    private String          manufacturer;
    /**
     * Starts at 0; the builder treats -1 as unset.
     */
    private long            radioAddress;
    /**
     * Null until set; a null version or type changes which string form the builder can produce.
     */
    private Integer         type;
    private Integer         version;

    private KnownDevice     knownDevice;

    public WMBusDevice() {
        // New devices start with the Prividex manufacturer ID until a valid one is set.
        manufacturer = KnownManufacturer.Prividex.getMfgId();
    }

    @Override
    public String getManufacturerId() {
        return manufacturer;
    }

    @Override
    public long getRadioAddress() {
        return radioAddress;
    }

    @Override
    public void setRadioAddress(long address) {
        radioAddress = address;
    }

    @Override
    public Integer getDeviceType() {
        return type;
    }

    @Override
    public Integer getVersion() {
        return version;
    }

    public String getDeviceIdentification() {

        return getDeviceIdentification(false);
    }

    public String getDeviceIdentification(boolean headerVersion) {

        return getDeviceIdentification(getRadioAddress(), getVersion(), getDeviceType(), getManufacturerId(),
                headerVersion);
    }

    /**
     * Returns null when the address is -1 or the manufacturer ID is empty. The Prividex, Danfoss
     * and AdeunisRF IDs, or any ID with a non-null version, get a string; all other cases return
     * null. With headerVersion false, Prividex, Danfoss, AdeunisRF and Wehrle get the short form,
     * for example address 1234 gives "WMBUS:<id>:00001234". Otherwise the long form is used, so
     * version 3 and type 7 append ":03:07".
     */
    private static String getDeviceIdentification(long radioAddress, Integer version2, Integer type2, String manId,
            boolean headerVersion) {

        if ((radioAddress == -1) || "".equals(manId)) {
            return null;
        }
        if ((KnownManufacturer.Prividex.getMfgId().equals(manId)
                || KnownManufacturer.Danfoss.getMfgId().equals(manId)
                || KnownManufacturer.AdeunisRF.getMfgId().equals(manId) || version2 != null)) {
            if (!headerVersion
                    && (manId.equals(KnownManufacturer.Prividex.getMfgId()) || KnownManufacturer.Danfoss.getMfgId()
                            .equals(manId))) {
                return WMBUS_DEVICE_ID_STRING_TAG + manId + ":" + String.format("%08d", radioAddress);
            } else if (!headerVersion && manId.equals(KnownManufacturer.AdeunisRF.getMfgId())) {
                return WMBUS_DEVICE_ID_STRING_TAG + manId + ":" + String.format("%08d", radioAddress);
            } else if (!headerVersion && manId.equals(KnownManufacturer.Wehrle.getMfgId())) {
                return WMBUS_DEVICE_ID_STRING_TAG + manId + ":" + String.format("%08d", radioAddress);
            } else {
                return WMBUS_DEVICE_ID_STRING_TAG + manId + ":" + String.format("%08d", radioAddress) + ":"
                        + String.format("%02d", version2) + ":" + String.format("%02d", type2);
            }
        } else {
            return null;
        }
    }

    @Override
    public void setManufacturerId(String manId) {
        // IDs of any other length are silently ignored and the previous ID is kept; a null
        // argument throws NullPointerException from length().
        if (manId.length() == 3) {
            manufacturer = manId;
        }
    }

    @Override
    public void setDeviceType(Integer deviceType) {
        type = deviceType;
    }

    @Override
    public void setVersion(Integer version) {
        this.version = version;
    }

    public static String[] getDeviceIdentification(Collection<IMbusRecord> mbusRecords) {

        return getDeviceIdentification(mbusRecords, false);
    }

    /**
     * Method for getting the correct field from a list of MBusrecords
     */
    public static String[] getDeviceIdentification(Collection<IMbusRecord> mbusRecords, boolean headerVersion) {

        // A null collection yields null rather than an empty array.
        if (mbusRecords == null) {
            return null;
        }
        // Index 0: data link layer, 1: header, 2: unknown origin
        long[] meterAddress = { -1, -1, -1 };
        // Arrays start with the sentinels the builder recognises: -1 for the address, "" for the
        // manufacturer and null for version and type.
        Integer[] meterVersion = { null, null, null };
        Integer[] meterType = { null, null, null };
        String[] radioManufacturerID = { "", "", "" };
        boolean hasHeader = false;
        boolean hasLink = false;
        for (IMbusRecord record : mbusRecords) {
            // Records whose key origin is neither header nor data link go to slot 2.
            int location = 2; // Unknown position without header or link layer
            if (KeyOrigin.Header.equals(record.getKey().getOrigin())) {
                location = 1;
                hasHeader = true;

            } else if (KeyOrigin.Data_link.equals(record.getKey().getOrigin())) {
                hasLink = true;
                location = 0;
            }
            // If a field appears more than once for the same origin, the last record seen wins.
            if (MetadataRecord.HEADER_MANUFACTURER_ID.getKey().equals(record.getKey())) {
                radioManufacturerID[location] = record.getValueAsString();
            } else if (MetadataRecord.HEADER_IDENTIFICATION_NUMBER.getKey().equals(
                    record.getKey())) {
                meterAddress[location] = record.getValueAsLong();
            } else if (MetadataRecord.HEADER_VERSION.getKey().equals(record.getKey())) {
                // The long value is narrowed to int by the cast.
                meterVersion[location] = (int) record.getValueAsLong();
            } else if (MetadataRecord.HEADER_DEVICE_TYPE.getKey()
                    .equals(record.getKey())) {
                meterType[location] = (int) record.getValueAsLong();
            }
        }
        // replace empty with data link layer values
        for (int i = 1; i <= 2; i++) {
            if (radioManufacturerID[i].equals("")) {
                radioManufacturerID[i] = radioManufacturerID[0];
            }
            if (meterType[i] == null) {
                meterType[i] = meterType[0];
            }
            if (meterVersion[i] == null) {
                meterVersion[i] = meterVersion[0];
            }
            if (meterAddress[i] == -1) {
                meterAddress[i] = meterAddress[0];
            }
        }

        // Both header and data link layer present: return both identifications
        if (hasHeader && hasLink) {
            // Returns two entries, link first and header second, and either may be null if the
            // builder rejects it.
            return Arrays.asList(getDeviceIdentification(meterAddress[0], meterVersion[0], meterType[0],
                    radioManufacturerID[0], headerVersion),
                    getDeviceIdentification(meterAddress[1], meterVersion[1], meterType[1], radioManufacturerID[1],
                            headerVersion)).toArray(new String[0]);
        } else if (hasLink) {
            return Arrays.asList(getDeviceIdentification(meterAddress[0], meterVersion[0], meterType[0],
                    radioManufacturerID[0], headerVersion))
                    .toArray(new String[0]);
        } else if (hasHeader) {
            return Arrays.asList(getDeviceIdentification(meterAddress[1], meterVersion[1], meterType[1],
                    radioManufacturerID[1], headerVersion))
                    .toArray(new String[0]);
        }

        // Reached when no record came from the header or data link, and an empty collection also
        // ends here. In that case slot 2 keeps its sentinels, so the result is a one-element array
        // holding null.
        return Arrays.asList(getDeviceIdentification(meterAddress[2], meterVersion[2], meterType[2],
                radioManufacturerID[2], headerVersion))
                .toArray(new String[0]);
    }

    @Override
    public ModelIdentification getModel() {
        return null;
    }

    /**
     * Always WMBUS, whatever the instance's fields hold.
     */
    public ConnectionType getRadio() {
        return ConnectionType.WMBUS;
    }

    /**
     * When received messages depend on knowing which type of device send them.
     * Since this Device has received a message, we know the device type
     *
     */
    public void setKnownDevice(KnownDevice knownDevice) {

        if ((this.version != null) && knownDevice.isValidDevice(this)) {
        }
        // Stored whether or not the isValidDevice check above passes.
        this.knownDevice = knownDevice;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return null;
    }

    /**
     * Patterns for article numbers, IDs and QR codes of the Supercom 587.
     */
    public interface Supercom587 {

        /**
         * Group 1 captures the whole article number, which must start with 0587.
         */
        String ARTICLE_PATTERN = "^(0587[A-Z0-9]*)$";

        /**
         * Group 1 captures the literal SON and group 2 the eight digits that follow 15.
         */
        String HERSTELLERUEBERGREIFENDE_ID_PATTERN = "^[8|9|E](SON)15([0-9]{8})$";

        /**
         * Groups capture the article number, the eight-digit number after NS= and the digits after
         * 28=, in that order.
         */
        String DEVICE_PATTERN = "^http://qr\\.tefm\\.ch\\?rub=(0587[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$";

        /**
         * Same as DEVICE_PATTERN with a fourth group for the digits after qty=.
         */
        String BOX_PATTERN = "^http://qr\\.tefm\\.ch\\?rub=(0587[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$";

    }

}
