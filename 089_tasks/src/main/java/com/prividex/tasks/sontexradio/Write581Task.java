package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.session.Prividex581;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.ui.UiController;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.IRadioAddressConsumer;

import java.util.Collection;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the configuration of the 581.
 *
 */
public class Write581Task
extends Write58xServiceBaseTask
implements IRadioAddressConsumer {

	private static final Logger LOG = LoggerFactory.getLogger(Write581Task.class);
	/**
	 * Service parameters show for addresses from 13895000 up to 13895998; the upper bound is
	 * exclusive, so 13895999 itself hides them.
	 */
	private static final Integer RADIOADDRESS_ADVANCED_FROM = 13895000;
	private static final Integer RADIOADDRESS_ADVANCED_TO = 13895999;

	/**
	 * Holds the last reported radio address as text, because parsing is deferred until visibility
	 * is checked.
	 */
	private String cachedRadioAddress = null;
	// The following parameter has to be managed by hand -> add the public getter/setter
	private String identificationNumber;

	public Write581Task(Date lastAction, TaskStatus status) {
		super(lastAction, status);
	}

	@TaskParam(value = "key.watermeteridentification", section = 202, hpos = 0, template = false)
	public void setIdentificationNumber(@UiControl(type = UiType.STRING) String identificationNumber) {
		this.identificationNumber = identificationNumber;
	}
	
	public String getIdentificationNumber() {
		return identificationNumber;
	}
	
	public void setIdentificationNumberController(UiController ctrl) {
		ctrl.setAllowedCharacters("0-9");
	}
	
	@Override
	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
		// Only the first identification record is used; without one, the previous value is kept.
		super.setDataToWrite(dataToWrite);
		for (IMbusRecord record : dataToWrite) {
			if (record.getKey().equals(MetadataRecord.IDENTIFICATION_58x.getKey())) {
				identificationNumber = record.getValueAsString();
				break;
			}
		}
	}
	
	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		// The manual fields have to be added to the base class
		Collection<IMbusRecord> ret = super.getDataToWrite();
		// A null or empty identification number sends no record, leaving the device value
		// untouched.
		if ((identificationNumber != null) && (identificationNumber.length() > 0)) {
			// The records have to be constructed according to the meta-data
			ret.add(new MbusRecord(MetadataRecord.IDENTIFICATION_58x.getKey(), identificationNumber));
		}
		return ret;
	}
	
	// We will have to go with this hack of converting the decoded records in the abstract superclass
	// to a series of records in base tasks. This is done in the set*(records) function.
	
	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		super.setMbusRecords(decoded, rxTime);
		// Decoded records also refill the write fields, so values read from the device appear as
		// editable data.
		setDataToWrite(decoded);
	}
	
	@Override
	public RecordHashSet getMbusRecords() {
		return new RecordHashSet(getDataToWrite());
	}

	@Override
	public WriteSession getSession(Transport transport, byte[] identificationNumber) {
		return new Prividex581(transport, identificationNumber);
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_581.instance;
	}

	public String getAgent() {
		return Write581TaskFactory.AGENT;
	}

	@Override
	public void radioAddressChanged(String radioAddress) {
		// The address is cached before evaluating so the visibility check sees the new value.
		cachedRadioAddress = radioAddress;
		Boolean showParams = areServiceParametersShown();
		LOG.info("Radio address has changed: '{}'. Advanced service parameters will be {}", radioAddress, (showParams ? "shown" : "hidden"));
		// Old value is null so listeners are always notified, even when visibility did not change.
		pcs.firePropertyChange("ShowServiceParameters", null, showParams);
	}
	
	private Boolean areServiceParametersShown() {
		Boolean showParams = false;
		// Without an address, or with a non-numeric one, service parameters stay hidden.
		if (cachedRadioAddress != null) {
			try {
				Long address = Long.parseLong(cachedRadioAddress);
				showParams = (address >= RADIOADDRESS_ADVANCED_FROM) && (address < RADIOADDRESS_ADVANCED_TO);
			} catch (NumberFormatException e) {
				// bad radio address format. We simply return false and hide advanced service params.
			}
		}
		return showParams;
	}
}
