/*
 * Identifies a device model by manufacturer, medium, version and connection type, and serves as
 * the key in KnownDevice's registry and id sets. Constructors build it from explicit values,
 * decoded M-Bus records, a model identification or an MBusDevice. equals and hashCode use all four
 * fields with exact matching, so the wildcard values -1 and UNCHANGED match only ids that hold the
 * same wildcard.
 */
package com.prividex.tasks.api.warnings;

import com.google.common.base.Objects;
import com.prividex.device.identification.mbus.api.IMBusModelIdentification;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.MBusDevice;

import java.util.Collection;

public class DeviceId {

    String manufacturer;
    int version;
    Medium deviceType;
    ConnectionType radio;

    public DeviceId(String mfg, Medium m, int v, ConnectionType r) {
        manufacturer = mfg;
        deviceType = m;
        version = v;
        radio = r;
    }

    /**
     * If records repeat a key, the last one wins; a missing manufacturer stays null, a missing
     * type stays UNKNOWN and a missing version stays -1.
     */
    public DeviceId(Collection<IMbusRecord> records, ConnectionType radio) {
        this.radio = radio;
        deviceType = Medium.UNKNOWN;
        version = -1;

        for (IMbusRecord rec : records) {
            if (rec.getKey().equals(new MbusKey("Manufacturer-0-0-0-0"))) {
                manufacturer = rec.getValueAsString();
            }
            if (rec.getKey().equals(new MbusKey("DeviceType-0-0-0-0"))) {
                deviceType = Medium.fromValue(rec.getValueAsInteger().intValue());
            }
            if (rec.getKey().equals(new MbusKey("Version-0-0-0-0"))) {
                version = rec.getValueAsInteger();
            }
        }
    }

    /**
     * Device type and version go through shortValue, so a larger value is cut to 16 bits before it
     * is stored.
     */
    public DeviceId(IMBusModelIdentification devId, ConnectionType connType) {
        deviceType = Medium.fromValue(devId.getDeviceType().shortValue());
        manufacturer = devId.getManufacturer();
        version = devId.getVersion().shortValue();
        radio = connType;
    }

    /**
     * Each null field falls back to a default: the Prividex manufacturer id, UNCHANGED, -1 and
     * UNKNOWN, so equals can run on the result.
     */
    public DeviceId(MBusDevice dev) {
        if (dev.getManufacturerId() != null) {
            manufacturer = dev.getManufacturerId();
        } else {
            manufacturer = KnownManufacturer.Prividex.getMfgId();
        }
        if (dev.getDeviceType() != null) {
            deviceType = Medium.fromValue(dev.getDeviceType().intValue());
        } else {
            deviceType = Medium.UNCHANGED;
        }
        if (dev.getVersion() != null) {
            version = dev.getVersion();
        } else {
            version = -1;
        }
        if (dev.getRadio() != null) {
            radio = dev.getRadio();
        } else {
            radio = ConnectionType.UNKNOWN;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so lookups in KnownDevice's map and sets stay
        // consistent.
        return Objects.hashCode(manufacturer, deviceType, version, radio);
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public Medium getDeviceType() {
        return deviceType;
    }

    public int getVersion() {
        return version;
    }

    public ConnectionType getRadio() {
        return radio;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check accepts subclasses, so a PrividexDeviceId equals a plain DeviceId
        // that holds the same four values.
        if (obj == null || !(obj instanceof DeviceId)) {
            return false;
        }
        DeviceId other = (DeviceId) obj;
        // Null-safe comparison; the ids built from records or through the four-value constructor
        // can carry nulls.
        return Objects.equal(getManufacturer(), other.manufacturer) && Objects.equal(getDeviceType(), other.deviceType) && getVersion() == (other.version)
            && Objects.equal(radio, other.radio);
    }

    /**
     * Treats -1 as a wildcard that matches any version.
     */
    private boolean isEqualVersion(int ver) {
        if (version == -1) {
            return true;
        }
        return (version == ver);
    }

    /**
     * Treats UNCHANGED as a wildcard that matches any medium.
     */
    private boolean isEqualDeviceType(Medium devType) {
        if (deviceType.equals(Medium.UNCHANGED)) {
            return true;
        }
        return (deviceType.equals(devType));
    }

    @Override
    public String toString() {
        // super.toString adds the class name and identity hash before the four field values.
        return super.toString() + " (" + manufacturer + ", " + deviceType + ", " + version + ", " + radio + ")";
    }
}
