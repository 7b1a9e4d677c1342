/*
 * Callback contract for selection and deselection of parent items and their child items,
 * identified by string keys, and for a select-or-deselect-all toggle.
 */
package com.prividex.fxcomponents;

public interface ICheckboxListener {
	
	public <K, V> void onParentItemSelected (String itemKey);
	
	public void onParentItemDeselected (String itemKey);
	
	public void onSelectDeselectAllButton (boolean boolValue);
	
	public <K, V> void onChildItemSelected (String childKey, String parentKey);
	
	public void onChildItemDeselected (String childKey, String parentKey);
}
