/*
 * Keeps the decoded M-Bus records and raw block maps for one device task, and fills the device's
 * version, type and address from header records as records arrive. setMbusRecords first lets
 * processRxTimeStamp decide whether the incoming records continue the current set or start a new
 * one, then merges them and updates the device. The stored records later feed getErrors, which
 * runs the M-Bus error rules over each of them and adds the hits to the superclass errors.
 */
package com.prividex.tasks.impl;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.MBusAddressTarget;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.MBusDevice;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordErrorRule;
import com.prividex.tasks.api.rules.Rule;
import com.prividex.tasks.api.rules.RulesEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMBusDeviceTask extends AbstractDeviceTask implements MBusDeviceTask, MBusDataSource {
	
	/** Records received further apart than this are treated as a new set */
	public static final int TASK_UPDATE_WINDOW_MS = 5000;
	
	private static final Logger LOG = LoggerFactory.getLogger(AbstractMBusDeviceTask.class);
	
	/**
	 * Accumulates records across calls that fall inside one update window; processRxTimeStamp
	 * empties it when a new set begins.
	 */
	protected RecordHashSet mbusRecords = new RecordHashSet();
	/**
	 * Receive time in milliseconds of the latest record set. It starts at 0, so the first timed
	 * call with any receive time more than 5000 ms past the epoch clears the still empty
	 * collections.
	 */
	protected long accesstime = 0;
	/**
	 * Block number to raw bytes; a later put for the same block number replaces the earlier array.
	 */
	protected Map<Integer, byte[]> encryptedBlocks = new HashMap<>();

	protected MBusDevice device;
	protected Date lastUpdateDate;
	protected Date lastStatusChangeDate;
	protected boolean updateStatus = false;
	protected Map<Integer, byte[]> nonDecodedBlocks = new HashMap<>();

	
	public Date getDateOfLastUpdate() {
		return lastUpdateDate;
	}
	protected void setDateOfLastUpdate(Date date) {
		lastUpdateDate = date;
	}
	
	@Override
	public Date getDateOfLastStatusChange() {
		// Returns a copy so callers cannot shift the stored time, while getDateOfLastUpdate hands
		// out the stored Date itself.
		return lastStatusChangeDate == null ? null : new Date(lastStatusChangeDate.getTime());
	}
	
	public void setDateOfLastStatusChange(Date date) {
		lastStatusChangeDate = date;
	}
	
	@Override
	public MBusDevice getDevice() {
		return device;
	}

	@Override
	public synchronized void setMbusRecords(Collection<IMbusRecord> decoded, Date rxTime) {
		// Must run before the records are added, so a stale set is cleared first, and before the
		// next line, which reads the date it sets.
		processRxTimeStamp(rxTime);
		
		// This is rxTime, or the current time when rxTime was null.
		long rxTimeStamp = getDateOfLastUpdate().getTime();
		
		// Both branches leave accesstime equal to this call's receive time, which the next call
		// measures its window against.
		if(this.accesstime > 0 && rxTimeStamp > this.accesstime) {
				this.accesstime = rxTimeStamp;	
				LOG.debug("Set access time to " + this.accesstime);
		}else {
			this.accesstime = rxTimeStamp;
			LOG.debug("Set access time to " + this.accesstime);
		}		
		this.mbusRecords.addAll(decoded);
		
		// Records are applied in order, so a later Data_link record in the same batch overwrites a
		// value set by an earlier one.
		for(IMbusRecord record : decoded) {
			updateDeviceType(record);
			updateVersion(record);
			updateAddress(record);
		}
		
		// Marks that new records arrived; nothing in this class clears it again.
		updateStatus = true;	
	}

	protected void updateVersion(IMbusRecord record) {
		// Applies only to the header version key, and only when the key came from the data link,
		// or has no origin and the device has no version yet (null or negative).
		if(MetadataRecord.HEADER_VERSION.getKey().equals(record.getKey()) &&
				(KeyOrigin.Data_link.equals(record.getKey().getOrigin()) ||
				// make sure we don't overwrite a version that is already set
				(record.getKey().getOrigin() == null && (getDevice().getVersion() == null || getDevice().getVersion() < 0)))) {
			
			
			try {
				int newVersion = (int)record.getValueAsLong();
				// Only values 0 to 255 are stored; for example 300 is dropped and the device keeps
				// its old version.
				if(newVersion >= 0 && newVersion < 256) {
					getDevice().setVersion(newVersion);
				}
			}catch(NumberFormatException e) {
				// A non-numeric version is rethrown when the key's origin is Data_link or Header;
				// otherwise the record is ignored.
				if(KeyOrigin.Data_link.equals(record.getKey().getOrigin()) ||
						KeyOrigin.Header.equals(record.getKey().getOrigin())) {
					throw new RuntimeException("Version inside the header is not a number", e);
				}
			}
			
		}		
	}
	
	protected void updateDeviceType(IMbusRecord record) {
		if(MetadataRecord.HEADER_DEVICE_TYPE.getKey().equals(record.getKey()) &&
				(KeyOrigin.Data_link.equals(record.getKey().getOrigin()) ||
				// make sure we don't overwrite a device type that is already set
				(record.getKey().getOrigin() == null && (getDevice().getDeviceType() == null || getDevice().getDeviceType() < 0)))) {
			// Unlike updateVersion, the value is neither range-checked nor wrapped in a catch.
			int newDeviceType = (int)record.getValueAsLong();
			getDevice().setDeviceType(newDeviceType);			
		}		
	}

	protected void updateAddress(IMbusRecord record) {
		
		// Tasks that implement MBusAddressTarget.NoAddressUpdates never have their manufacturer or
		// radio address changed here.
		if(!(this instanceof MBusAddressTarget.NoAddressUpdates)) {
			if(MetadataRecord.HEADER_MANUFACTURER_ID.getKey().equals(record.getKey()) &&
					(KeyOrigin.Data_link.equals(record.getKey().getOrigin()) ||
							// make sure we don't overwrite an address that is already set
							(record.getKey().getOrigin() == null && isUnknownManufacturer(getDevice().getManufacturerId())))) {
				String manufacturerId = record.getValueAsString();
				getDevice().setManufacturerId(manufacturerId);
			}else if(MetadataRecord.HEADER_IDENTIFICATION_NUMBER.getKey().equals(record.getKey()) &&
					(KeyOrigin.Data_link.equals(record.getKey().getOrigin()) ||
							// make sure we don't overwrite an address that is already set
							(record.getKey().getOrigin() == null && getDevice().getRadioAddress() < 0))){
				long radioAddress = record.getValueAsLong();
				getDevice().setRadioAddress(radioAddress);			
			}
		}
	}


	
	/**
	 * Treats null, empty and "???" as no manufacturer, so a record without origin may fill it in.
	 */
	private boolean isUnknownManufacturer(String manufacturerId) {
		if(manufacturerId == null || manufacturerId.isEmpty() ||
				"???".equals(manufacturerId)) {
			return true;
		}
		return false;
	}
	
	protected void processRxTimeStamp(Date rxTime) {
		// A null receive time always starts a new set and stamps it with the current time.
		if(rxTime == null) {
			LOG.debug("Clear old records");
			this.mbusRecords.clear();
			this.encryptedBlocks.clear();
			this.nonDecodedBlocks.clear();
			setDateOfLastUpdate(new Date());
		}else {
			
			
			setDateOfLastUpdate(rxTime);
			long rxTimeStamp = rxTime.getTime();			
			
			// Just check if it is the same record set again
			LOG.debug("set mbus records rx: {}, acc: {}, diff: {}", rxTimeStamp, accesstime, rxTimeStamp-this.accesstime);
			
			// Example: with accesstime 10000, a receive time of 14000 (difference 4000) keeps the
			// records, while 15001 (difference 5001) clears the records and both block maps.
			if(rxTimeStamp - this.accesstime > TASK_UPDATE_WINDOW_MS) {
				LOG.info("Clear old records");
				this.mbusRecords.clear();
				this.encryptedBlocks.clear();
				this.nonDecodedBlocks.clear();
			}

		}
	}
	
	/**
	 * The date is not used; the array reference is stored as given.
	 */
	public void setEncryptedBlock(int blockNumber, byte[] data, Date date) {
		encryptedBlocks.put(blockNumber, data);
	}	
	
	@Override
	public RecordHashSet getMbusRecords() {
		return mbusRecords;
	}
		
	@Override
	public void setEncryptedBlocks(Map<Integer, byte[]> data, Date date) {
		// Clearing first makes the map hold exactly the blocks of this call.
		this.encryptedBlocks.clear();
		for(Map.Entry<Integer,byte[]> e : data.entrySet()) {
			setEncryptedBlock(e.getKey(), e.getValue(), date);
		}
	}
	public Map<Integer,byte[]> getEncryptedBlocks(){
		// Returns the live map, so changes made by callers affect this task.
		return this.encryptedBlocks;
	}
	protected void setNonDecodedBlock(int blockNumber, byte[] data, Date rxTime) {		
		nonDecodedBlocks.put(blockNumber, data);
	}

	
	public Map<Integer,byte[]> getNonDecodedBlocks(){
		return this.nonDecodedBlocks;
	}
	


	
	/**
	 * This method is very similar to {@link #setEncryptedBlocks(Map, Date)}
	 */
	@Override
	public void setNonDecodedBlocks(Map<Integer, byte[]> data,Date date ) {
		// Clears first, so only the blocks passed in remain.
		this.nonDecodedBlocks.clear();
		for(Map.Entry<Integer,byte[]> e : data.entrySet()) {
			setNonDecodedBlock(e.getKey(), e.getValue(), date);
		}
	}
	
	
	@Override
	public List<TaskError> getErrors() {
		
	
		// errors
		List<TaskError> res = super.getErrors();
		// Errors are appended to whatever list super.getErrors returned, or to a new list when it
		// returned null.
		if(res == null) {
			res = new ArrayList<>();
		}
		// errors from m-bus records
		Map<String, DeviceOption<?>> emptyOptions = new HashMap<>();
		LOG.debug("Get M-Bus errors for : " + this);
		List<? extends Rule<IMbusRecord, TaskError>> rulesList = getRules(MbusRecordErrorRule.class);
		RulesEngine<IMbusRecord, ? extends TaskError> e = new RulesEngine((List) rulesList);
		LOG.debug("Found " + rulesList.size() + " rules");
		if (getMbusRecords() != null) {
			for (IMbusRecord r : getMbusRecords()) {
				// Each record can yield several tuples; only the error on the right side of each
				// is kept.
				for(Tuple<String, ?extends TaskError> t : e.apply(r, emptyOptions)) {
					res.add(t.getRight());
				}
			}
		}
		for(TaskError r : res) {
			LOG.debug("Get M-Bus error : " + r.getClass() + ", message: " + r.getMessageKey());
		}
		return res;
	}
}
