/*
 * Write task for a 583 device that adds an identification number to the service parameters of its
 * parent. Records decoded from the device arrive through setMbusRecords and are parsed by
 * setDataToWrite, which also picks up the identification number. getDataToWrite rebuilds a record
 * list from the current fields, and getMbusRecords wraps that list, so the records shown are
 * always derived from the editable fields and not from the raw decoded set.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.session.Prividex583;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;
import com.prividex.tasks.api.ui.UiController;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Collection;
import java.util.Date;

public class Write583Task extends Write58xServiceBaseTask {

	private String identificationNumber;

	public Write583Task(Date lastAction, TaskStatus status) {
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
		// Limits UI entry to digit characters, so a number typed through this control holds only
		// digits.
		ctrl.setAllowedCharacters("0-9");
	}

	@Override
	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
		super.setDataToWrite(dataToWrite);
		// The parent classes parse their own keys first. Only the first record with the
		// identification key is used, because the loop breaks there. If no such record exists, the
		// identification number keeps its earlier value.
		for (IMbusRecord record : dataToWrite) {
			if (record.getKey().equals(MetadataRecord.IDENTIFICATION_58x.getKey())) {
				this.identificationNumber = record.getValueAsString();
				break;
			}
		}

	}

	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		Collection<IMbusRecord> ret = super.getDataToWrite();
		// A null or empty number adds no record, so the device identification is left unchanged.
		if (identificationNumber != null && identificationNumber.length() > 0) {
			ret.add(new MbusRecord(MetadataRecord.IDENTIFICATION_58x.getKey(), this.identificationNumber));
		}
		return ret;
	}

	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		super.setMbusRecords(decoded, rxTime);
		// Passes the decoded records through this class's setDataToWrite, so the identification
		// number is also taken from them along with the inherited parameters.
		setDataToWrite(decoded);
	}

	@Override
	public RecordHashSet getMbusRecords() {
		return new RecordHashSet(getDataToWrite());
	}

	@Override
	public WriteSession getSession(Transport transport, byte[] identificationNumber) {
		// The byte-array identification given here goes straight into the 583 write session. It is
		// a separate value from the string field with the same name.
		return new Prividex583(transport, identificationNumber);
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_583.instance;
	}

	public String getAgent() {
		return "http://www.prividex.com/Son583-param";
	};

}
