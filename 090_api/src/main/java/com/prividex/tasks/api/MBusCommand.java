/*
 * Command run on an MBusConnection; throws when the connection is unavailable.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

public interface MBusCommand {

    public void execute(MBusConnection connector) throws ConnectionNotAvailableExecption;

}
