package com.prividex.tasks.api;

import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

public interface ViewHelper {

	URL getImage(KnownDevice deviceType);

	/**
	 * @return the found device type, null if the device
	 * Id does not match any known device
	 */
	KnownDevice findDevice(DeviceId deviceId);

	void initialize();

	/**
	 * @return the available transformer types
	 */
	Collection<String> getTransformerTypes(KnownDevice deviceType);

	/**
	 * Transformed resources are read through the given cache, keyed by name.
	 */
	TaskTransformer getHtmlTransformer(KnownDevice deviceType, Mapper<String, InputStream> transformerCache);

	TaskTransformer getTransformer(KnownDevice deviceType, String type, Mapper<String, InputStream> transformerCache);

	ConnectionType getConnectionType();
}
