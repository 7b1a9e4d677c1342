/*
 * Adapts a Datalink into an OpticalProbeConnection by storing it in the dataLink field inherited
 * from DirectConnectionAdapter.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscomm.datalink.Datalink;

public class OpticalProbeAdapter extends DirectConnectionAdapter implements OpticalProbeConnection {
    
    public OpticalProbeAdapter(Datalink datalink) {
        this.dataLink = datalink;
    }

}
