/*
 * Read task for the W2R device that supplies a fixed application reset and frame list, offers no
 * data-to-read option, and reports the W2R factory's AGENT so it pairs with the helpers registered
 * for that agent.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;

import java.util.Date;

public class ReadW2RTask extends SupercomW2RTask implements ParametrizedReadTask {

	static final byte[] appReset = { 0x00 };
	static final int[] frames = { 0x02 };
	
	/**
	 * Constructor.
	 * 
	 * @param lastAction
	 *            the last action date
	 * @param status
	 *            the status.
	 */
	public ReadW2RTask(final Date lastAction, final TaskStatus status) {
		
		this.status = status;
		this.setDateOfLastUpdate(lastAction);
	}

	@Override
	public byte[] getApplicationReset() {
		return appReset;
	}

	@Override
	public int[] getFrames() {
		return frames;
	}

	/**
	 * The value is always 0 and setDataToRead discards its argument, so it cannot change.
	 */
	public int getDataToRead() {
		//No data option
		return 0;
	}

	public void setDataToRead(int dataToRead) {
		//No data option
	}

	@Override
	public String getAgent() {
		return ReadW2RTaskFactory.AGENT;
	}
}
