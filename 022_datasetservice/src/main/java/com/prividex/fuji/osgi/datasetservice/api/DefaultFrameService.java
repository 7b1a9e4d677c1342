package com.prividex.fuji.osgi.datasetservice.api;

import com.prividex.fuji.osgi.datasetservice.entityGateway.DefaultFrameDisplayDataGateway;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * @brief Interface providing access to the dataset based definitions of the application that is to be
 * displayed.
 */
public interface DefaultFrameService<I extends Enum<? extends FrameSelectInterface>, F extends Enum<? extends Frame> & IntegerValueEnum> extends PropertyChangeListener, DefaultFrameDisplayDataGateway<I, F> {

	/**
	 * Property name used when default-frame changes are announced to the listeners.
	 */
	final public static String PropertyEventDefaultFrames = "DefaultFrames";

	
	/**
	 * @brief Method to register changes in property.
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener);
	
	/**
	 * @brief Method to remove property change listeners.
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener);
	
	/**
	 * Returns whether the given object is copied; the meaning is left to implementations.
	 */
	public boolean doesCopy(final Object object);

	public boolean shouldLimitFrames(final I mBusInterface);
	
	/**
	 * Returns null unless overridden, so callers must handle null.
	 */
	default List<TaskAlert> getAlerts(final FrameSelectInterface mBusInterface) {
		return null;
	}

}
