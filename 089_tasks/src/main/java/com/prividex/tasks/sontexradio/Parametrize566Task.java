/*
 * Overrides three Prividex566Task methods with constants; both static arrays are returned uncopied
 * and shared by every instance, so callers must not write to them.
 */
package com.prividex.tasks.sontexradio;

public class Parametrize566Task extends Prividex566Task {

    static final byte[] appReset = new byte[] {0b0000_0000};
    static final int[] frames = new int[] {0};

    @Override
    public byte[] getApplicationReset() {
        return appReset;
    }

    @Override
    public int[] getFrames() {
        return frames;
    }

    @Override
    public String getAgent() {
        return Parametrize566TaskFactory.AGENT;
    }
}
