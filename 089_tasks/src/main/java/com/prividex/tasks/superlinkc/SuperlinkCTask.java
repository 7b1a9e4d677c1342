/*
 * Abstract base for Superlink C read tasks: it narrows setDevice to SuperlinkCDevice, reports the
 * SUPERLINK_C known device and gives no agent.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.mbss.impl.tasks.AbstractMbssReadTask;

public abstract class SuperlinkCTask extends AbstractMbssReadTask {

    public void setDevice(SuperlinkCDevice dev) {
        this.device = dev;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SUPERLINK_C.instance;
    }

    public String getAgent() {
        return null;
    }
}
