/*
 * Gives a running task its environment: locale, a KeySupplier, a replaceable Cancellable handle,
 * and the current option values for a given device task.
 */
package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.body.encryption.KeySupplier;
import com.prividex.tasks.api.options.DeviceOption;

import java.util.Locale;
import java.util.Map;

public interface TaskContext {

	Locale getLocale();

	KeySupplier getKeySupplier();

	Cancellable getCancellable();

	void setCancellable(Cancellable cancellable);

	/**
	 * 
	 * @param deviceTask
	 * @return options with their current values
	 */
	Map<String, DeviceOption<?>> getOptions(DeviceTask deviceTask);
}
