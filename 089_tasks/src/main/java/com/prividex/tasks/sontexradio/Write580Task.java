/*
 * Holds the parameters to write to a Supercom 580 and adds one hand-managed field, the
 * identification number, to those kept by Write58xBaseTask. Decoded records enter through
 * setMbusRecords, which hands them to setDataToWrite so both the base fields and the
 * identification are filled. Outgoing records come from getDataToWrite with the identification
 * appended, and getMbusRecords wraps that same result in a RecordHashSet.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.session.Prividex580;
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

public class Write580Task extends Write58xBaseTask {

	private String identificationNumber;

	public Write580Task(Date lastAction, TaskStatus status) {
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
		// Limits UI entry of the identification number to the digits 0 to 9.
		ctrl.setAllowedCharacters("0-9");
	}
	
	@Override
	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {
		super.setDataToWrite(dataToWrite);
		// Takes the first record with the 58x identification key; the break skips later
		// duplicates, and without such a record the field keeps its previous value.
		for (IMbusRecord record : dataToWrite) {
			if (record.getKey().equals(MetadataRecord.IDENTIFICATION_58x.getKey())) {
				identificationNumber = record.getValueAsString();
				break;
			}
		}
	}
	
	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		Collection<IMbusRecord> ret = super.getDataToWrite();
		ret.add(new MbusRecord(MetadataRecord.IDENTIFICATION_58x.getKey(), identificationNumber));
		return ret;
	}
	
	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		super.setMbusRecords(decoded, rxTime);
		// Passing the decoded records through setDataToWrite keeps identificationNumber in step
		// with what was read from the device.
		setDataToWrite(decoded);
	}
	
	@Override
	public RecordHashSet getMbusRecords() {
		return new RecordHashSet(getDataToWrite());
	}

	@Override
	public WriteSession getSession(Transport transport, byte[] identificationNumber) {
		return new Prividex580(transport, identificationNumber);
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_580.instance;
	}

	public String getAgent() {
		return Write580TaskFactory.AGENT;
	}
}
