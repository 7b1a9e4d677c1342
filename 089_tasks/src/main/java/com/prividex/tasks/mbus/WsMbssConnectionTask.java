/*
 * Binds the shared M-Bus task logic to WsMbss connections; execute only delegates.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.TaskContext;

public class WsMbssConnectionTask extends BaseMbusTask<WsMbssConnection> {

    @Override
    public void execute(WsMbssConnection connection, TaskContext ctx) {
        super.execute(connection, ctx);
    }

    /**
     * Class token for the accepted connection type.
     */
    public Class<WsMbssConnection> getConnectionType() {
        return WsMbssConnection.class;
    }

}
