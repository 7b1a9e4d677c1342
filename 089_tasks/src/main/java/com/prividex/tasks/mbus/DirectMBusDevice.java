package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.MBusAddressTarget;
import com.prividex.tasks.api.MBusDevice;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Collection;

/*
 * container for primary identification information (device id / manufacturer id / version / device type) of a
 * mbus device
 */
public class DirectMBusDevice implements MBusDevice, MBusAddressTarget {

	public static final String DIRECTMBUS_DEVICE_ID_STRING = "MBUS";
	public static final String DIRECTMBUS_DEVICE_ID_STRING_TAG = DIRECTMBUS_DEVICE_ID_STRING + ":";

	private long radioAddress;
	private Integer type;
	private Integer version;

	private String manufacturer = KnownManufacturer.Prividex.getMfgId();
	private KnownDevice knownDevice;

	/**
	 * -1 marks an unknown address. Identification strings are null while it stays -1.
	 */
	public DirectMBusDevice() {
		radioAddress = -1;
		version = null;
		type = null;
		String manufacturerId = "";

	}

	/**
	 * If a key appears more than once, the last record wins. Without a manufacturer record, the
	 * Prividex id set in the field initializer is kept. Version and type are truncated from long to
	 * int.
	 */
	public DirectMBusDevice(Collection<IMbusRecord> mbusRecords) {
		if (mbusRecords != null) {
			for (IMbusRecord record : mbusRecords) {
				if (MetadataRecord.HEADER_MANUFACTURER_ID.getKey().equals(record.getKey())) {
					manufacturer = record.getValueAsString();
				} else if (MetadataRecord.HEADER_IDENTIFICATION_NUMBER.getKey().equals(record.getKey())) {
					radioAddress = record.getValueAsLong();
				} else if (MetadataRecord.HEADER_VERSION.getKey().equals(record.getKey())) {
					version = (int) record.getValueAsLong();
				} else if (MetadataRecord.HEADER_DEVICE_TYPE.getKey().equals(record.getKey())) {
					type = (int) record.getValueAsLong();
				}
			}
		}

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
		this.radioAddress = address;

	}

	@Override
	public Integer getDeviceType() {
		return type;
	}

	@Override
	public Integer getVersion() {
		return version;
	}

	// return the first part of the deviceIdString which only contains
	// MBUS:manufacturer:radioAddress
	public String getDeviceIdentification() {
		return getDeviceIdentification(getRadioAddress(), getVersion(), getDeviceType(), getManufacturerId(), false);
	}

	public String getFullIdentification() {
		return getDeviceIdentification(getRadioAddress(), getVersion(), getDeviceType(), getManufacturerId(), true);
	}

	// generate the device id string
	private static String getDeviceIdentification(long radioAddress, Integer version, Integer type,
			String manufacturerId, boolean full) {

		// Returns null unless the address is known and the manufacturer id is non-empty. The short
		// form of a Prividex or Adeunis id is "MBUS:<mfg>:12345678". The full form, and the short
		// form of other manufacturers, appends ":<version>:<type>". A null version or type is
		// formatted as "null".
		if (radioAddress != -1 && manufacturerId != null && !"".equals(manufacturerId)) {
			// if we are requested to provide the short id, then
			// for prividex and adeunis return only the manuf and serial
			if ((!full && manufacturerId.equals(KnownManufacturer.Prividex.getMfgId()))) {
				return DIRECTMBUS_DEVICE_ID_STRING_TAG + manufacturerId + ":" + String.format("%d", radioAddress);
			} else if ((!full && manufacturerId.equals(KnownManufacturer.AdeunisRF.getMfgId()))) {
				return DIRECTMBUS_DEVICE_ID_STRING_TAG + manufacturerId + ":" + String.format("%d", radioAddress);

			} else {
				return DIRECTMBUS_DEVICE_ID_STRING_TAG + manufacturerId + ":" + String.format("%d", radioAddress) + ":"
						+ String.format("%d", version) + ":" + String.format("%d", type);
			}
		} else
			return null;
	}

	@Override
	public void setManufacturerId(String manufacturerId) {
		// Only 3-character ids are stored. Other lengths are ignored without notice, and a null
		// argument throws NullPointerException.
		if (manufacturerId.length() == 3)
			this.manufacturer = manufacturerId;
	}

	@Override
	public void setDeviceType(Integer deviceType) {
		type = deviceType;
	}

	@Override
	public void setVersion(Integer version) {
		this.version = version;
	}

	/*
	 * Returns the short device identification built from the given records.
	 */
	public static String getDeviceIdentification(Collection<IMbusRecord> mbusRecords) {
		return getDeviceIdentification(mbusRecords, false);
	}

	/**
	 * Unlike the constructor, the manufacturer starts empty here, so records without a
	 * manufacturer id produce null.
	 */
	public static String getDeviceIdentification(Collection<IMbusRecord> mbusRecords, boolean full) {
		if (mbusRecords == null)
			return null;

		long radioAddress = -1;
		Integer version = null;
		Integer type = null;
		String manufacturerId = "";
		for (IMbusRecord record : mbusRecords) {
			if (MetadataRecord.HEADER_MANUFACTURER_ID.getKey().equals(record.getKey())) {
				manufacturerId = record.getValueAsString();
			} else if (MetadataRecord.HEADER_IDENTIFICATION_NUMBER.getKey().equals(record.getKey())) {
				radioAddress = record.getValueAsLong();
			} else if (MetadataRecord.HEADER_VERSION.getKey().equals(record.getKey())) {
				version = (int) record.getValueAsLong();
			} else if (MetadataRecord.HEADER_DEVICE_TYPE.getKey().equals(record.getKey())) {
				type = (int) record.getValueAsLong();
			}
		}

		return getDeviceIdentification(radioAddress, version, type, manufacturerId, full);
	}

	@Override
	public ModelIdentification getModel() {
		// not supported by mbus
		return null;
	}

	public ConnectionType getRadio() {
		return ConnectionType.DIRECT;
	}

	public void setKnownDevice(KnownDevice device) {
		if (version != null && device.isValidDevice(this)) {
		}
		knownDevice = device;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return null;
	}
}
