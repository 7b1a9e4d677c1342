/*
 * An MBusCommand that ignores its connection and only sleeps for the given number of milliseconds.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;

/**
 * Command that only waits the given time before the next command, giving the meter time to
 * prepare.
 */
public class Delay implements MBusCommand {

	private final long delayMs;

	public Delay(long delayMs) {
		this.delayMs = delayMs;
	}

	@Override
	public void execute(MBusConnection connection) {
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption; the wait
			// then ends early.
			Thread.currentThread().interrupt();
		}
	}
}
