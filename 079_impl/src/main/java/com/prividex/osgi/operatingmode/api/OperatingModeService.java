/*
 * Describes the operating mode of the device: a read-only normal-mode flag, plus the commands that
 * force normal or storage mode, each of which an implementation may or may not support.
 */
package com.prividex.osgi.operatingmode.api;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Operating mode (normal / storage) of the connected device and the commands that force it.
 */
public interface OperatingModeService {

	/**
	 * Commands an implementation may support.
	 */
	public static enum CommandFeature {
		/** Forces the device into normal mode. */
		FORCE_NORMAL_MODE_COMMAND,
		/** Forces the device into storage mode. */
		FORCE_STORAGE_MODE_COMMAND;
	}

	/**
	 * Callers check this first; execute answers false for any feature for which this returns
	 * false.
	 */
	boolean isSupported(CommandFeature feature);

	/**
	 * @return property that is true while the device reports normal mode
	 */
	ReadOnlyBooleanProperty isInNormalModeProperty();

	/**
	 * Starts the command on the device.
	 *
	 * @return true if the command was started, false if it is not supported
	 */
	boolean execute(CommandFeature cmd);
}
