package com.prividex.tasks.api.options;

import com.prividex.tasks.api.DeviceTask;

/**
 * <p>
 * Represent a device option and must have a default value
 * </p>
 *
 * @param <T> value for the option
 */
public abstract class DeviceOption<T> {

	/**
	 * The value is taken from defaultValue() while the object is still being built, so a subclass
	 * override runs before the subclass's own fields are set.
	 */
	DeviceOption() {
		value = defaultValue();
	}
	
	/**
	 * Records which task class this option belongs to, after the default value is set.
	 */
	DeviceOption(Class<? extends DeviceTask> clazz) {
		this();
		group = clazz;
	}
	
	private T value;
	
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private Class<? extends DeviceTask> group=null;
	
	/**
	 * <p>
	 * The value of this option
	 * </p>
	 * 
	 * @return
	 */
	public T getValue(){
		return value;
	};
	
	/**
	 * <p>
	 * Set the value of the option
	 * </p>
	 * 
	 * @param v
	 */
	public void setValue(T v) {
		this.value=v;
	}
	
	/**
	 * @return the group this option belong to
	 */
	public Class<? extends DeviceTask> getTask(){
		return group;
	}
	public abstract String getKey();
	
	public abstract T defaultValue();
	
	
}
