package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.YesNo;
import com.prividex.mbuscomm.session.Prividex582;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Collection;
import java.util.Date;

public class Write582Task extends Write58xServiceBaseTask {

	// The following parameters have to be managed by hand -> add the public getter/setter
	private YesNo encryptionEnabled = YesNo.UNCHANGED;
	/**
	 * An empty or null key means no key record is written.
	 */
	private String aesKey;

	public Write582Task(Date lastAction, TaskStatus status) {
		super(lastAction, status);
	}

	@TaskParam(header = "key.service", value = "key.encryptionenabled", section = 400, hpos = -1)
	public void setEncryptionEnabled(@UiControl(type = UiType.ENUM) YesNo encryptionEnabled) {
		this.encryptionEnabled = encryptionEnabled;
	}
	
	public YesNo getEncryptionEnabled() {
		return encryptionEnabled;
	}
	
	
	@TaskParam(value = "key.aeskey", section = 401, hpos = -1)
	public void setAesKey(@UiControl(type = UiType.AES_KEY) String aesKey) {
		this.aesKey = aesKey;
	}
	
	public String getAesKey() {
		return aesKey;
	}
	
	@Override
	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
		super.setDataToWrite(dataToWrite);
		for (IMbusRecord record : dataToWrite) {
			if (record.getKey().equals(MetadataRecord.ENCRYPTION_582.getKey())) {
				// Later records override earlier ones here, unlike the identification loop in the
				// other tasks which stops at the first match.
				encryptionEnabled = YesNo.fromValue(record.getValueAsLong());
			} else if (record.getKey().equals(MetadataRecord.AES128_KEY_582.getKey())) {
				aesKey = record.getValueAsString();
			}
		}
	}
	
	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		// The manual fields have to be added to the base class
		Collection<IMbusRecord> ret = super.getDataToWrite();
		// UNCHANGED means no encryption record is sent, so the device keeps its current setting.
		if (encryptionEnabled != YesNo.UNCHANGED) {
			// The records have to be constructed according to the meta-data
			ret.add(new MbusRecord(MetadataRecord.ENCRYPTION_582.getKey(), Long.valueOf(encryptionEnabled.getValue())));
		}
		if ((aesKey != null) && (aesKey.length() > 0)) {
			// The key is passed as the stored string without checking its length or format.
			ret.add(new MbusRecord(MetadataRecord.AES128_KEY_582.getKey(), aesKey));
		}
		return ret;
	}
	
	// We will have to go with this hack of converting the decoded records in the abstract superclass
	// to a series of records in base tasks. This is done in the set*(records) function.
	
	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		super.setMbusRecords(decoded, rxTime);
		// Decoded records refill the encryption flag and key, so values read from the device are
		// written back unless edited.
		setDataToWrite(decoded);
	}
	
	@Override
	public RecordHashSet getMbusRecords() {
		// Rebuilt from the write data on every call, including the manual encryption and key
		// records.
		return new RecordHashSet(getDataToWrite());
	}

	@Override
	public WriteSession getSession(Transport transport, byte[] identificationNumber) {
		return new Prividex582(transport, identificationNumber);
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_582.instance;
	}

	public String getAgent() {
		return Write582TaskFactory.AGENT;
	}

}
