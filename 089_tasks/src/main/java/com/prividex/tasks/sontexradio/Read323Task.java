/*
 * A read task for the 323 device whose single parameter chooses whether the piezo test runs. The
 * chosen Sc323DataToRead constant supplies the application reset bytes and the frame counts the
 * reader asks for. The parameter can be set as an enum through the UI-annotated setter or as a
 * plain int through setDataToRead. The int path routes through fromIntValue and the enum setter,
 * so both paths share the same null handling.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Read323Task extends Supercom323Task implements ParametrizedReadTask {
	
	public enum Sc323DataToRead implements IntegerValueEnum {
		@TranslationKey ("Without piezo test") WITHOUT_TEST ( 0, new byte[] { (byte)0 }, new int[] { 1 } ), 
		@TranslationKey ("With piezo test") WITH_TEST ( 1, new byte[] { (byte)0xD0 },	new int[] { 1 } );
		/**
		 * The map is filled in the static block, after all constants exist, and is keyed by each
		 * constant's integer value. For example, fromIntValue(1) returns WITH_TEST and
		 * fromIntValue(5) returns null.
		 */
		private static Map<Integer, Sc323DataToRead> map = new HashMap<Integer, Sc323DataToRead>();
		static {
	        for (Sc323DataToRead e : values()) {
	            map.put(e.getIntegerValue(), e);
	        }
	    }
		private int value;
		private byte[] applicationReset;
		private int[] maximumFrames;
		
		Sc323DataToRead(int value, byte[] appReset, int[] maxFrames) {
			this.value = value;
			this.applicationReset = appReset;
			this.maximumFrames = maxFrames;
		}
		
		public int[] getMaximumFrames() {
			return maximumFrames;
		}

		public byte[] getApplicationReset() {
			return applicationReset;
		}

		@Override
		public Integer getIntegerValue() {
			return value;
		}
		
		public static Sc323DataToRead fromIntValue(int dataToRead) {
			return map.get(dataToRead);
		}
	}

	/**
	 * The default constructor
	 * @param lastAction the date of the task's last update
	 */
	public Read323Task(Date lastAction) {
		setDateOfLastUpdate(lastAction);
	}

	/**
	 * A constructor with a specific status
	 * @param lastAction the date of the task's last update
	 * @param status the task's status
	 */
	public Read323Task(Date lastAction, TaskStatus status) {
		// status is an inherited field. The one-argument constructor leaves it at whatever the
		// superclass sets.
		this.status = status;
		setDateOfLastUpdate(lastAction);
	}

	/**
	 * @return the application reset of the selected data to read
	 */
	@Override
	public byte[] getApplicationReset() {
		// Returns the constant's own array, not a copy. For the default WITH_TEST this is {0xD0}.
		return dataToRead == null ? Sc323DataToRead.WITHOUT_TEST.getApplicationReset() : dataToRead.getApplicationReset();
	}

	@Override
	public int[] getFrames() {
		// Both options yield {1}, so a single frame is read either way.
		return dataToRead == null ? Sc323DataToRead.WITHOUT_TEST.getMaximumFrames() : dataToRead.getMaximumFrames();
	}

	/**
	 * Identify what data to read (with or without piezo test)
	 */
	private Sc323DataToRead dataToRead = Sc323DataToRead.WITH_TEST; //Default test option
	

	/**
	 * A fresh task reads with the piezo test, but passing null here selects WITHOUT_TEST.
	 */
	@TaskParam (value = "dataToRead", section = 180, template = false, optional = true)
	public void setDataToReadParam (
			@UiControl (type = UiType.ENUM_RB)
			Sc323DataToRead dataToRead) {
		if (dataToRead == null) {
			this.dataToRead = Sc323DataToRead.WITHOUT_TEST;
		} else {
			this.dataToRead = dataToRead;
		}
	}

	/**
	 * @return the dataToRead
	 */
	public Sc323DataToRead getDataToReadParam() {
		return dataToRead;
	}
	
	/**
	 * Round-trips with setDataToRead. For example, setDataToRead(1) gives WITH_TEST and 1 back.
	 * setDataToRead(7) finds no constant, falls to WITHOUT_TEST, and then reads back as 0.
	 */
	public int getDataToRead() {
		return dataToRead.getIntegerValue();
	}
	
	public void setDataToRead(int dataToRead) {
		setDataToReadParam(Sc323DataToRead.fromIntValue(dataToRead));
	}

	/* (non-Javadoc)
	 * @see com.prividex.tasks.api.DeviceTask#getAgent()
	 */
	@Override
	public String getAgent() {
		// This ties the task back to the factory that builds it.
		return Read323TaskFactory.AGENT;
	}

}
