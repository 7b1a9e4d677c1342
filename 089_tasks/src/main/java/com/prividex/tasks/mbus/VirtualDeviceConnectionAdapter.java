/*
 * Reuses the direct connection adapter and only binds it to the given datalink.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbuscomm.datalink.Datalink;

public class VirtualDeviceConnectionAdapter extends DirectConnectionAdapter implements VirtualDeviceConnection {

    public VirtualDeviceConnectionAdapter(Datalink dl) {
        this.dataLink = dl;
    }
}
