/*
 * Wraps a ConfigurationFilter with a checked flag, an optional list of record keys, and links to
 * the RecordFilters list holding it and the list of its children; RecordFilters sets both links
 * when it adds or parents this filter.
 */
package com.prividex.configuration.copy.api;

import java.util.ArrayList;

public class RecordFilter
{
	/**
	 * getParent delegates here, so this must not be null when getParent is called.
	 */
	private ConfigurationFilter name;
	private boolean checked;
	private RecordFilters currentList;
	private RecordFilters childList;
	private ArrayList<String> recordsToFilter;

	public RecordFilter(ConfigurationFilter name)
	{
		this.name = name;
		// Null means no record keys were given, so callers of getRecordsToFilter must handle it.
		this.recordsToFilter = null;
	}

	public RecordFilter(ConfigurationFilter name, ArrayList<String> records)
	{
		this.name = name;
		this.recordsToFilter = records;
	}

	public ConfigurationFilter getName()
	{
		return name;
	}

	public void setName(ConfigurationFilter name)
	{
		this.name = name;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public ConfigurationFilter getParent()
	{
		return name.getParent();
	}

	public RecordFilters getCurrentList()
	{
		return currentList;
	}

	public void setCurrentList(RecordFilters currentList)
	{
		this.currentList = currentList;
	}

	public RecordFilters getChildList()
	{
		return childList;
	}

	public void setChildList(RecordFilters childList)
	{
		this.childList = childList;
	}

	public ArrayList<String> getRecordsToFilter()
	{
		return recordsToFilter;
	}
	
	public void setRecordsToFilter(ArrayList<String> recordsToFilter)
	{
		this.recordsToFilter = recordsToFilter;
	}
}
