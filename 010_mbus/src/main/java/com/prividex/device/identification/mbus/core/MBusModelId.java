/*
 * Value object for one M-Bus model identity: a three-letter manufacturer code, an EN 13757 device
 * type and a version, where DEVICETYPE_ANY and version -1 act as wildcards. The constructors route
 * every field through the setters, which enforce the code length. Equality honours wildcards on
 * the receiving object only, and toModelMatcherString gives the colon-joined form used in model
 * lists.
 */
package com.prividex.device.identification.mbus.core;

import com.prividex.device.identification.api.IModelIdentificationType;
import com.prividex.device.identification.mbus.api.IMBusModelIdentification;
import com.prividex.device.identification.mbus.api.KnownManufacturer;
import com.prividex.device.identification.mbus.api.MbusModelIdentificationType;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbus.core.codecs.CodecManufacturer;

import java.util.Arrays;

public class MBusModelId implements IMBusModelIdentification {
	private String manufacturerStr;
    private short version;
    private EN13757_DeviceType deviceType;

    
    private static final CodecManufacturer mfgCodec = new CodecManufacturer();

    
    public MBusModelId(String mfg, int devType, int version) {
        this(mfg, EN13757_DeviceType.fromValue(devType), version);
    }
    
    /**
     * The version is cast to short, so values outside the short range wrap; for example, 65535
     * becomes the wildcard -1.
     */
    public MBusModelId(String mfg, EN13757_DeviceType devType, int version) {
        setManufacturerStr(mfg);
        setDeviceType(devType);
        setVersion((short)version);
    }
    
    /**
     * Missing fields fall back to the Prividex code, DEVICETYPE_ANY and -1, so the result can match
     * as a wildcard.
     */
    public MBusModelId(IMBusModelIdentification dev) {
        if (dev.getManufacturer() != null) {
            setManufacturerStr(dev.getManufacturer());
        } else {
            setManufacturerStr(KnownManufacturer.Prividex.getMfgId());
        }
        if (dev.getDeviceType() != null) {
            setDeviceType(EN13757_DeviceType.fromValue(dev.getDeviceType()));
        } else {
            setDeviceType(EN13757_DeviceType.DEVICETYPE_ANY);
        }
        if (dev.getVersion() == null) {
            setVersion((short)-1);
        } else {
            setVersion(dev.getVersion());
        }
    }


    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{manufacturerStr, getDeviceType(), getVersion()});
    }

    public byte[] getManufacturerId() {
        // Encodes the stored code with the shared codec.
        return mfgCodec.code(manufacturerStr, 3);
    }

    @Override
    public String getManufacturer() {
        return manufacturerStr;
    }

    @Override
    public Short getDeviceType() {
        return deviceType.getValue();
    }

    @Override
    public Short getVersion() {
        return Short.valueOf(version);
    }

    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof MBusModelId)) {
            return false;
        }
        MBusModelId other = (MBusModelId)obj;


        // Wildcards count only on this side: this=(SON, ANY, -1) against other=(SON, 7, 3) gives
        // true, but the reverse gives false.
        return manufacturerStr.equals(other.manufacturerStr) 
        		&& isEqualDeviceType(other.getDeviceType())
        		&& isEqualVersion(other.getVersion());
    }


	private boolean isEqualVersion(int ver) {
		// A stored version of -1 accepts any other version.
		if (getVersion() == -1) {
			return true;
		}
		return getVersion() == ver;
	}


	private boolean isEqualDeviceType(short devType) {
		// A stored DEVICETYPE_ANY accepts any other device type.
		if (getDeviceType().equals(EN13757_DeviceType.DEVICETYPE_ANY.getValue())) {
			return true;
		}
		return getDeviceType().equals(devType);
	}


	@Override
	public String toString() {
		// Appends the three fields to Object's default class@hash text.
		return super.toString() + " (" + manufacturerStr + ", " + getDeviceType() + ", " + getVersion() + ")";
	}
	
	public String toModelMatcherString() {
		// For example SON:7:3; a wildcard version shows as -1.
		return getManufacturer() + ":" + getDeviceType() + ":" + getVersion();
	}

	protected String getManufacturerStr() {
		return manufacturerStr;
	}

	protected void setManufacturerStr(String manufacturer) {
		// Null passes this check, but any length other than three is rejected.
		if ((manufacturer != null) && (manufacturer.length() != 3)) {
            throw new IllegalArgumentException("Manufacturer name have to be exactly 3 characters long");
        }
		this.manufacturerStr = manufacturer;
	}

	protected void setVersion(short version) {
		this.version = version;
	}

	protected void setDeviceType(EN13757_DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public IModelIdentificationType getModelIdentificationType() {
		// Tags every instance as MBUS.
		return MbusModelIdentificationType.MBUS;
	}
}
