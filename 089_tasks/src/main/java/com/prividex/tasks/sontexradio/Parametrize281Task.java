/*
 * Reuses Supercom281Task but supplies its own application-reset bytes, frame list and agent. The
 * agent comes from the factory constant, so task and factory always name the same agent.
 */
package com.prividex.tasks.sontexradio;

public class Parametrize281Task extends Supercom281Task {

    static final byte[] appReset = new byte[]{0x00};
    static final int[] frames = new int[]{0x0000};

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
        return Parametrize281TaskFactory.AGENT;
    }

}
