/*
 * Connection that can be aimed at one radio device and exposes its underlying Transport.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.MBusConnection;

public interface PrividexRadioConnection extends MBusConnection {
	void setTargetDevice(PrividexRadioDevice dev);
	Transport getTransport(); 
}
