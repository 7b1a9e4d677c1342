package com.prividex.configuration.copy.api;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskError;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Base class with stored connection, M-Bus data and status service; subclasses supply the copy
 * itself, errors and root filters.
 */
public abstract class ConfigurationCopyServiceImpl<T extends BufferedMBusDataConnection, K extends ITranslateableEnum> implements ConfigurationCopyService<T, K>
{
	//
	// Fields
	// -----------------------------------------------------------------------------------------------------------------
	//

	private T dataConn;
	/**
	 * Set by setMbusData and only read back through getMBusData; null until set.
	 */
	private MBusDataService mbusData;
	/**
	 * Null until setStatusService is called, so callers of getStatusService must allow for null.
	 */
	private IStatusService statusService;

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
	@Override
	public void setProgressUpdater(Object updater, Object status)
	{
		// No progress reporting by default
	}

	/**
	 * Execute a copy configuration without records or settings to keep
	 * 
	 * @param oldRecords the range of old records
	 * @param newRecords a range to write in the new records
	 */
	public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords)
	{
		// Null for both keep collections, so implementations must accept null where nothing is to
		// be kept.
		executeCopyConfiguration(oldRecords, newRecords, null, null);
	}

	public IStatusService getStatusService()
	{
		return statusService;
	}

	public void setStatusService(IStatusService statusService)
	{
		this.statusService = statusService;
	}

	/*
	 * Get connection to File, Serial ...
	 */
	@Override
	public T getDataConnection()
	{
		return dataConn;
	}

	/**
	 * Set the DataConnection
	 * 
	 * @param dataConn the data connection
	 */
	@Override
	public void setDataConn(T dataConn)
	{
		this.dataConn = dataConn;
	}

	public void setMbusData(MBusDataService mbusData)
	{
		this.mbusData = mbusData;
	}

	/*
	 * Get connection to mbusdata ...
	 */
	@Override
	public MBusDataService getMBusData()
	{
		return mbusData;
	}

	/**
	 * A preprocess before the copyconfig runs if needed
	 */
	@Override
	public void preProcess(InstallProtocol protocol)
	{
		// Preprocess program if needed
	}

	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	@Override
	public List<? extends TaskError> getWarnings()
	{

		return null;
	}

	/**
	 * No filter tree by default; subclasses that offer record filters override this.
	 */
	@Override
	public RecordFilters GetFilters()
	{

		return null;
	}

	/**
	 * Boxed result lets null mean no decision; unboxing it without a check throws
	 * NullPointerException.
	 */
	@Override
	public Boolean getSelectedState(ConfigurationFilter filter, boolean parentSelected, Map<String, IMbusRecord> allOldRecords)
	{

		return null;
	}

	/**
	 * Same null default as the selected state; callers must handle a null result.
	 */
	@Override
	public Boolean getEnabledState(ConfigurationFilter filter, boolean parentEnabled, Map<String, IMbusRecord> allOldRecords)
	{

		return null;
	}
}
