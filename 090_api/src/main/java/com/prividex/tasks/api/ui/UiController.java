package com.prividex.tasks.api.ui;

/**
 * Contract for an editor control bound to a device option; implementations map each call onto
 * their own widget.
 */
public interface UiController {

	/**
	 * Queries the current value of the associated device option (if already existing) and sets
	 * this in the editor control
	 */
	public void refreshValue();

	/**
	 * Set a unit postfix that will be shown after the edit-control.
	 */
	public void setUnit(String unit);

	/**
	 * Defines a sub range of possible strings that may be entered by the user
	 */
	public void setAllowedCharacters(String regex);

	/**
	 * Defines a maximum length of strings that may be entered by the user
	 */
	public void setMaxLength(int maxLength);

	/**
	 * Defines a minimum length of strings that may be entered by the user
	 */
	public void setMinLength(int minLength);

	/**
	 * Sets the component (e.g. a button) disabled
	 */
	public abstract void setDisabled(boolean b);

	/**
	 * Shows or hides the component (e.g. a button)
	 */
	public abstract void setVisible(boolean enabled);

}
