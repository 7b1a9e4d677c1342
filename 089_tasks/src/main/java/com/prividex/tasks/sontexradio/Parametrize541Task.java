/*
 * Reuses Supercom541Task but replaces its application-reset bytes and frame list with shared
 * static arrays, and returns its agent as a literal string.
 */
package com.prividex.tasks.sontexradio;

public class Parametrize541Task extends Supercom541Task {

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

    public String getAgent() {
        return "http://www.prividex.com/Son541-param";
    }
}
