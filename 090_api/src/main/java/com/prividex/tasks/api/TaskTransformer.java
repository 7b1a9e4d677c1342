package com.prividex.tasks.api;

import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Collection;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;

/**
 * Converts a task result into a textual representation - such as HTML or
 * plain text.
 */
public interface TaskTransformer {

	/**
	 * Clears all parameters of the transformation process.
	 */
	void clearParameters();

	/**
	 * Sets a parameter that can be accessed during the transformation process.
	 */
	void setParameter(String identifier, Object value);

	/**
	 * @param listener which receives the transformation output
	 */
	void setOutputListener(TaskTransformerOutputListener listener);

	/**
	 * @param resolver used to resolve URIs during transformation
	 */
	void setURIResolver(URIResolver resolver);

	/**
	 * Transforms the given source for the device.
	 *
	 * @param deviceId
	 * @param deviceType
	 * @param devId
	 * @param source
	 */
	void process(String deviceId, KnownDevice deviceType, DeviceId devId, Supplier<Source> source);

	/**
	 * Prepares the transformer for use.
	 */
	void initialize();

	/**
	 * Lets callers skip process for a device that is already done.
	 */
	boolean isProcessed(String deviceId, KnownDevice deviceType, DeviceId devId);

	/**
	 * Lists, for each supported device, its identifier string paired with its device type.
	 */
	Collection<Tuple<String, KnownDevice>> getSupportedDevices();
}
