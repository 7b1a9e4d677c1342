/*
 * Option holding an enum value; redeclaring defaultValue abstract makes each concrete subclass
 * choose the initial constant.
 */
package com.prividex.tasks.api.options;

import com.prividex.tasks.api.DeviceTask;

public abstract class EnumOption<T extends Enum> extends DeviceOption<T> {
	public EnumOption(Class<? extends DeviceTask> clazz) {
		super(clazz);
	}

	public abstract T defaultValue();
}
