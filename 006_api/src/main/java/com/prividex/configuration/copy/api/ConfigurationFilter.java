/*
 * Describes a node in a tree of filters, with parent, children, access level, name and covered
 * record keys.
 */
package com.prividex.configuration.copy.api;

import com.prividex.osgi.accesslevel.api.AccessLevelControl;

import java.util.List;

public interface ConfigurationFilter<T extends Enum>
{
	public ConfigurationFilter getParent();
	public AccessLevelControl.AccessLevel getAccessLevel();
	/**
	 * Unless overridden, every filter is selected and enabled.
	 */
	public default boolean isSelected()
	{
		return true;
	}
	public default boolean isEnabled()
	{
		return true;
	}
	public List<ConfigurationFilter> getChildren();
    public List<String> getRecordsToFilter();
	public String getName();
}
