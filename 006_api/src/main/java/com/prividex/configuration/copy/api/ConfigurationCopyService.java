package com.prividex.configuration.copy.api;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskError;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Contract for copying a device configuration from old M-Bus records to new ones; T is the data
 * connection type and K is left to implementations.
 */
public interface ConfigurationCopyService<T, K>
{
	//
	// Methods
	// -----------------------------------------------------------------------------------------------------------------
	//

	/**
	 * Set the update call back for the progress bar
	 * 
	 * @param updater callback object
	 * @param status callback status
	 */
	public void setProgressUpdater(Object updater, Object status);

	/*
	 * Get connection to File, Serial ...
	 */
	public T getDataConnection();

	/*
	 * Get connection to loaded mbusdata ...
	 */
	public MBusDataService getMBusData();

	/*
	 * Get the application resets
	 */
	public List<Integer> getAppResets();

	/**
	 * Execute a copy configuration till finished
	 * 
	 * @param oldMbusRecords the range of old records
	 * @param newMbusRecords a range to write in the new records
	 * @param recordsToKeep records to keep
	 * @param settingsToKeep settings to keep
	 */
	public void executeCopyConfiguration(Collection<IMbusRecord> oldMbusRecords, Collection<IMbusRecord> newMbusRecords, Collection<IMbusRecord> recordsToKeep, Collection<String> settingsToKeep);

	/**
	 * Set a sub operation errors for displaying in UI
	 * 
	 * @param errors a list of the errors produced by a sub operation
	 */
	public void setErrors(List<? extends TaskError> errors);

	/**
	 * Get a sub operation errors for displaying in UI
	 * 
	 * @return a list of errors
	 */
	public List<? extends TaskError> getErrors();

	/**
	 * Get a sub operation warnings for displaying in UI
	 * 
	 * @return a list of warnings
	 */
	public List<? extends TaskError> getWarnings();

	/**
	 * Set the DataConnection
	 * 
	 * @param dataConn the data connection
	 */
	public void setDataConn(T dataConn);

	/**
	 * A preprocess before the copyconfig runs if needed
	 */
	public void preProcess(InstallProtocol protocol);

	/**
	 * Get root RecordFilters
	 * @return list of RecordFilter class
	 */
	public List<ConfigurationFilter> getRootFilters();

	/**
	 * Get corresponding RecordFilters defined by each implementing ConfigurationCopyService
	 * 
	 * @return list of RecordFilter class
	 */
	public RecordFilters GetFilters();
	
	/**
	 * Get selected state of the record
	 * 
	 * @param filter - The Select record whose state is to be checked
	 * @param parentSelected - whether parent record is selected or not
	 * @param allOldRecords - the old records by key
	 * 
	 * @return boolean - returns TRUE or FALSE
	 */
	public Boolean getSelectedState(ConfigurationFilter filter, boolean parentSelected, Map<String, IMbusRecord> allOldRecords);
	
	/**
	 * Get enabled state of the record
	 * 
	 * @param filter - The Select record whose state is to be checked
	 * @param parentEnabled - whether parent record is enabled or not
	 * @param allOldRecords - the old records by key
	 * 
	 * @return boolean - returns TRUE or FALSE
	 */
	public Boolean getEnabledState(ConfigurationFilter filter, boolean parentEnabled, Map<String, IMbusRecord> allOldRecords);
}
