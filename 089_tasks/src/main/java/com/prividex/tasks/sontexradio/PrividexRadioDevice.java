/*
 * Holds the identity of one radio meter (address, manufacturer, type and version) and turns it
 * into an "STXR:<manufacturer>:<8-digit address>" string. The instance method builds that string
 * from its own fields, while the static method derives the same form from decoded M-Bus header
 * records. setManufacturerId checks its argument through isValidManufacturer, which subclasses
 * override to narrow the accepted IDs. Concrete subclasses supply the model and the known device.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.MBusDevice;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PrividexRadioDevice implements MBusDevice {

	private final static Logger LOG = LoggerFactory
			.getLogger(PrividexRadioDevice.class);

	private long radioAddress;
	private Integer type;
	private Integer version;
	/**
	 * Stays null until setManufacturerId succeeds; getDeviceIdentification then uses "SON" in its
	 * place.
	 */
	private String manufacturer = null;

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

	/**
	 * Example: with no manufacturer set and address 4711, the result is "STXR:SON:00004711".
	 * Addresses longer than eight digits print in full and are not truncated.
	 */
	public String getDeviceIdentification() {
		return "STXR:" + (getManufacturerId() == null ? "SON" :getManufacturerId()) + ":"
				+ String.format("%08d", getRadioAddress());
	}

	@Override
	public void setDeviceType(Integer deviceType) {
		this.type = deviceType;
	}

	@Override
	public void setVersion(Integer version) {
		this.version = version;
	}

	public ConnectionType getRadio() {
		return ConnectionType.PRIVIDEX;
	}

	public static String getDeviceIdentification(
			Collection<MbusRecord> mbusRecords) {
		if (mbusRecords == null) {
			return null;
		}
		// -1 marks that no identification number has been seen, and "" marks that no manufacturer
		// has been seen, for the null-origin rule below.
		long radioAddress = -1;
		String manufacturerId = "";
		for (MbusRecord record : mbusRecords) {
			// A record with Data_link origin always overwrites the stored value, a null-origin
			// record is taken only if nothing is stored yet, and records with other origins are
			// ignored. E.g. a null-origin "AAA" followed by a Data_link "SON" yields "SON".
			if (MetadataRecord.HEADER_MANUFACTURER_ID.getKey().equals(
					record.getKey())
					&& ((KeyOrigin.Data_link.equals(record.getKey().getOrigin())) || ((record
							.getKey().getOrigin() == null) && manufacturerId
							.isEmpty()))) {
				manufacturerId = record.getValueAsString();
			} else if (MetadataRecord.HEADER_IDENTIFICATION_NUMBER.getKey()
					.equals(record.getKey())
					&& ((KeyOrigin.Data_link.equals(record.getKey().getOrigin())) || ((record
							.getKey().getOrigin() == null) && (radioAddress < 0)))) {
				radioAddress = record.getValueAsLong();
			}

		}

		// Both values must have been found and the manufacturer must be exactly three uppercase
		// letters; otherwise the result is null.
		if (radioAddress != -1 && manufacturerId != null
				&& manufacturerId.length() == 3
				&& manufacturerId.matches("[A-Z][A-Z][A-Z]")) {
			return "STXR:" + manufacturerId + ":"
					+ String.format("%08d", radioAddress);
		} else {
			return null;
		}
	}

	/**
	 * Accepts four KnownManufacturer IDs; null and any other value give false.
	 */
	protected boolean isValidManufacturer(String manufacturerId) {
		return (KnownManufacturer.Prividex.getMfgId().equals(manufacturerId) 
			||  KnownManufacturer.NeoVac.getMfgId().equals(manufacturerId)
			||  KnownManufacturer.Wehrle.getMfgId().equals(manufacturerId)
			||  KnownManufacturer.Sensus.getMfgId().equals(manufacturerId));
	}

	@Override
	public void setManufacturerId(String manufacturerId) {
		if (isValidManufacturer(manufacturerId)) {
			this.manufacturer = manufacturerId;
		} else {
			throw new IllegalArgumentException("Invalid manufacturer id:"
					+ manufacturerId);
		}
	}

	@Override
	public KnownDevice getKnownDevice() {
		return null;
	}
}
