package com.prividex.fuji.osgi.readout.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.readout.entities.ReadoutData;

import java.util.Set;

/**
 * Presenter side of the readout table; entries are identified by their string key.
 */
public interface ReadoutDataListPresenter {
	void removeReadoutData(String key);
	void addReadoutData(String key);
	
	/**
	 * Used by a {@link ReadoutService} to pass an array of {@link ReadoutData} 
	 * objects to be displayed in the {@link ReadoutTableView}. The {@link ReadoutData} 
	 * objects may be the same objects modified or new one but the fields of the old
	 * object must be copied into the new one.
	 * @param readoutData
	 */
	void presentReadoutData(ReadoutData[] readoutData);
	void onSelectDeselectAllButton(boolean selected);
	/**
	 * Returns the keys of the rows whose check boxes are currently selected.
	 */
	Set<String> getCheckboxesState();
}
