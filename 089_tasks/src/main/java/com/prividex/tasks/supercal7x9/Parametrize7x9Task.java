/*
 * Parametrization task for the 7x9 device; every instance returns the same fixed one-element reset
 * and frame arrays.
 */
package com.prividex.tasks.supercal7x9;

public class Parametrize7x9Task extends Supercal7x9Task{

	static final byte[] appReset = new byte[]{0x00};
	static final int[] frames = new int[]{0x00};
	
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
		return Parametrize7x9TaskFactory.AGENT;
	}
}
